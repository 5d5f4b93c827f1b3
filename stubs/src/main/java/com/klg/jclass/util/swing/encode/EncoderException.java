// Stand-in for the JClass image encoders (com.klg.jclass.util.swing.encode), which are not served: only the members this program calls.
package com.klg.jclass.util.swing.encode;

/** Thrown when an image cannot be encoded. */
public class EncoderException extends Exception
{
    public EncoderException(String message)
    {
        super(message);
    }
}
