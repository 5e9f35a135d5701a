package com.telratec.fuSoftware.View.Dialog.ExportDialog;

import com.telratec.fuSoftware.View.AbstractController;

/**
 * Controller for the ExportPresetsDialog, no Functionality at the moment
 *
 */
public class ExportPresetsDialogController extends AbstractController {
}
