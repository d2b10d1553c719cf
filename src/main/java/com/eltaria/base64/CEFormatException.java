package com.eltaria.base64;

import java.io.IOException;

/**
 * This class is the exception that is thrown when a formatting error in
 * a CharacterEncoding format is detected.
 */
public
class CEFormatException extends IOException {
    /**
     * Constructs a CEFormatException with the specified
     * detail message.
     *
     * @param s The detail message
     */
    public CEFormatException(String s) {
        // Format errors are IOExceptions, so ordinary I/O error handling also catches them.
        super(s);
    }
}
