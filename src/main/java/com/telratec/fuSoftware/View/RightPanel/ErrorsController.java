/*
 * Controller with no fields or behaviour; its constructor is empty.
 */
package com.telratec.fuSoftware.View.RightPanel;

import com.telratec.fuSoftware.View.AbstractController;

public class ErrorsController extends AbstractController {

    public ErrorsController(){

    }
}
