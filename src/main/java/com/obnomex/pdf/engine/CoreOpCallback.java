/*
 * Wraps a native operation callback handle created by the given PDFCore, and throws
 * OutOfMemoryError when the core returns a zero handle; destroy hands the handle back to that same
 * core.
 */
package com.obnomex.pdf.engine;

/** Native operation callback handle created by a PDFCore
 */
public class CoreOpCallback
{
    public CoreOpCallback(PDFCore core)
    {
        this.core     = core;
        this.handle   = core.createOpCallback();
        if (this.handle == 0)
            throw new OutOfMemoryError();
    }

    public void destroy()
    {
        core.destroyOpCallback(handle);
    }

    final PDFCore core;
    final long handle;
}
