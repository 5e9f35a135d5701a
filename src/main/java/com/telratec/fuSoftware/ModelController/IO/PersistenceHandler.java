/*
 * Empty class with no fields, constructors or methods of its own.
 */
package com.telratec.fuSoftware.ModelController.IO;

public class PersistenceHandler {

}
