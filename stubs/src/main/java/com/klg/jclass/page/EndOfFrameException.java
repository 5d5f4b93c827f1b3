// Stand-in for JClass ServerReport (com.klg.jclass.page), which is not served: only the members this program calls.
package com.klg.jclass.page;

/** Thrown when content no longer fits into a fixed frame. */
public class EndOfFrameException extends Exception
{
    public EndOfFrameException(String message)
    {
        super(message);
    }
}
