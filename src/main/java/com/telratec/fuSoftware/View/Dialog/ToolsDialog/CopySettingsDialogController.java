package com.telratec.fuSoftware.View.Dialog.ToolsDialog;

import com.telratec.fuSoftware.View.AbstractController;

/**
 * The controller class for the CopySettings dialog.
 */
public class CopySettingsDialogController extends AbstractController {
}
