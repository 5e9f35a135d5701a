package com.telratec.fuSoftware.View.Dialog.ExportDialog;

import com.telratec.fuSoftware.View.AbstractController;

/**
 * Controller class for printing a device, no functionality at the moment
 *
 */
public class PrintDialogController extends AbstractController {
}
