package com.telratec.fuSoftware.View.Dialog.AddDialog;

import com.telratec.fuSoftware.View.AbstractController;

/**
 * Adds no members to AbstractController and serves only as a distinct controller type.
 */
public class AddMultipleDevicesDialogController extends AbstractController {


}
