/*
 * An unchecked Error with a fixed message, thrown by LansaVia.init when the key is null.
 */
package com.lansavia.ads;

public class MissingKeyException extends java.lang.Error {
    private static final String errorMessage = "Missing key definition in AndroidManifest.xml file";

    public MissingKeyException() {
        super(errorMessage);
    }

    public MissingKeyException(Throwable throwable) {
        super(errorMessage, throwable);
    }


}
