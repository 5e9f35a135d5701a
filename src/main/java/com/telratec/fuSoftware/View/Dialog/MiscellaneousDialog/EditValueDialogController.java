package com.telratec.fuSoftware.View.Dialog.MiscellaneousDialog;

import com.telratec.fuSoftware.View.AbstractController;

/**
 * The controller class for the edit value dialog.
 */
public class EditValueDialogController extends AbstractController {
}
