// Stand-in for the printer maker's port library, which no registry serves: a port error.
package com.starmicronics.stario;

public class StarIOPortException extends Exception {
    public StarIOPortException(String message) {
        super(message);
    }
}
