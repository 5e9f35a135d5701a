/*
 * Controller with no members of its own; all of its behaviour comes from AbstractController.
 */
package com.telratec.fuSoftware.View.RightPanel;

import com.telratec.fuSoftware.View.AbstractController;

public class QuickSetController extends AbstractController {
}
