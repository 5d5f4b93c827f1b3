// Stand-in for JClass ServerReport (com.klg.jclass.page), which is not served: only the members this program calls.
package com.klg.jclass.page.awt;

import com.klg.jclass.page.JCDocument;
import com.klg.jclass.page.JCPrinter;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

/**
 * Prints documents through java.awt.print. getGraphics starts the job (after the print dialog
 * when showDialog is set) on a thread of its own; the job's first page call hands its graphics
 * over with setGraphics and then waits until the document is printed with printDocument. Each
 * page call then draws one page.
 */
public class JCAWTPrinter extends JCPrinter
{
    /** Thrown when the user cancels the print dialog. */
    public static class PrinterJobCancelledException extends Exception
    {
        public PrinterJobCancelledException()
        {
            super("Print job cancelled");
        }
    }

    protected PrinterJob printerJob;
    protected PageFormat pageFormat;
    protected boolean showDialog;
    protected Thread thread;
    protected Runnable printerThread;
    protected boolean abort;
    protected Graphics2D graphics;

    private final Object lock = new Object();
    private JCDocument document;
    private PrinterException failure;

    public JCAWTPrinter(PageFormat pageFormat, boolean showDialog)
        throws PrinterJobCancelledException, PrinterException
    {
        this.pageFormat = pageFormat;
        this.showDialog = showDialog;
        printerThread = new Runnable()
        {
            public void run()
            {
                try
                {
                    printerJob.print();
                }
                catch( PrinterException e )
                {
                    failure = e;
                }
                finally
                {
                    synchronized( lock )
                    {
                        abort = (document == null);
                        lock.notifyAll();
                    }
                }
            }
        };
    }

    /** Makes the printer job, which prints this printer's document page by page. */
    protected void initPrinterJob()
    {
        if( printerJob != null )
        return;
        printerJob = PrinterJob.getPrinterJob();
        printerJob.setPrintable(new Printable()
        {
            public int print(Graphics g, PageFormat pf, int pageIndex)
            {
                setGraphics((Graphics2D) g);
                synchronized( lock )
                {
                    while( document == null && !abort )
                    {
                        try
                        {
                            lock.wait();
                        }
                        catch( InterruptedException e )
                        {
                            abort = true;
                        }
                    }
                }
                if( abort || pageIndex >= document.getPageCount() )
                return NO_SUCH_PAGE;
                drawPage(document, pageIndex, (Graphics2D) g);
                return PAGE_EXISTS;
            }
        }, pageFormat);
    }

    /** Starts the job if needed and waits for its graphics; null when cancelled or failed. */
    public Graphics getGraphics()
    {
        if( graphics == null )
        {
            initPrinterJob();
            if( showDialog && !printerJob.printDialog() )
            return null;
            thread = new Thread(printerThread, "print thread");
            thread.start();
            while( graphics == null && !abort && failure == null )
            {
                try
                {
                    Thread.sleep(100);
                }
                catch( InterruptedException e )
                {
                    break;
                }
            }
        }
        return graphics;
    }

    protected void setGraphics(Graphics2D g)
    {
        graphics = g;
    }

    /** Never starts the job: the job's graphics once it runs, else an offscreen one. */
    protected Graphics getMeasuringGraphics()
    {
        return (graphics != null) ? graphics : createMeasuringGraphics();
    }

    /**
     * Lets the running job print the document and waits for it to end. A job whose dialog was
     * cancelled prints nothing; a job that could not start reports why.
     */
    protected void printDocument(JCDocument document) throws PrinterException
    {
        if( thread == null )
        {
            if( printerJob != null )
            return;
            if( getGraphics() == null && failure == null )
            return;
        }
        synchronized( lock )
        {
            this.document = document;
            lock.notifyAll();
        }
        try
        {
            thread.join();
        }
        catch( InterruptedException e )
        {
            abort = true;
        }
        if( failure != null )
        throw failure;
    }
}
