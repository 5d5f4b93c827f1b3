/*
 * Runs report queries one at a time on a single background thread over a Sybase JDBC connection.
 * Callers hand a request to executeSQLQuery, which stores it as currentRequest under this object's
 * monitor and wakes the worker in run. If a newer request arrives while one is pending or running,
 * the older one is told it was cancelled and its results are never sent, and the worker loops to
 * run the newest request. The connection is opened on demand, and it is closed after five idle
 * minutes, after a driver or SQL error, or once stop detaches the worker thread.
 */
package COM.ralvarex.gems.reports;

import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.ServiceProvider;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class ReportEngine implements Runnable {

    /**
     * Supplies the database server, port and dialog parent.
     */
    ServiceProvider provider ;

    /**
     * Latest request handed in; the worker copies it under the lock before running it.
     */
    ReportQuery currentRequest ;

    /**
     * One of the QUERY_STATE_* values; read and written only inside synchronized blocks.
     */
    int queryState ;
    
    /**
     * run keeps looping only while this still refers to the running thread, so setting it to null
     * ends the worker.
     */
    Thread workerThread ;

    /**
     * Kept open between queries and reused by checkConnection while it is non-null.
     */
    Connection connection ;

    /**
     * Time the last query started; with this starting value near Long.MAX_VALUE, lastUsed +
     * FIVE_MINUTES stays above any current time, so no idle close happens before the first query.
     */
    long lastUsed = 9223372036837998592L ;

    private static final int QUERY_STATE_IDLE = 0 ;
    private static final int QUERY_STATE_IN_PROGRESS = 1;
    private static final int QUERY_STATE_REPLACED = 2;

    /**
     * 1 * 60 * 5 * 1000 = 300000 milliseconds, used both as the wait timeout and as the idle
     * limit.
     */
    private static final long FIVE_MINUTES = 1 * 60 * 5 * 1000 ;
    
    public ReportEngine(ServiceProvider sp){
        provider = sp ;
        queryState = QUERY_STATE_IDLE ;
        // The worker starts in the constructor and waits until the first request arrives.
        workerThread = new Thread(this,"ReportEngine Worker Thread");
        workerThread.start() ;
    }

    public void executeSQLQuery(ReportQuery request) {
        synchronized(this){
            ReportQuery oldQuery = currentRequest ;
            currentRequest = request ; 
            // Any non-idle state means a request was stored earlier, so oldQuery is non-null in
            // the else branch.
            if ( queryState == QUERY_STATE_IDLE ) {
                queryState = QUERY_STATE_IN_PROGRESS ;
            } else {
                // REPLACED tells the worker to discard the result of whatever it is running and
                // start again with the new request.
                queryState = QUERY_STATE_REPLACED ;
                oldQuery.queryCanceled() ;
            }
            // Wakes the worker from its timed wait so the request starts without waiting for the
            // timeout.
            notifyAll(); 
        }        
    }

    /**
     * Takes effect at the worker's next check, after any wait or current query finishes; the
     * worker then closes the connection itself.
     */
    public synchronized void stop () {
        workerThread = null;
        notifyAll() ;        
    }

    /**
     * Adds 31 to each character code.
     */
    private String decode(StringBuffer enc_str){
        StringBuffer dec_str = new StringBuffer(enc_str.length() + 1) ;
        int i = 0 ;
        for(i =0 ; i < enc_str.length(); i++){
            int c = enc_str.charAt(i);
            c += 31 ;
            dec_str.append((char)c);
        }
        return dec_str.toString() ;
    }

    /**
     * Connects with read-committed isolation, auto-commit and read-only mode; the URL host and
     * port come from the provider on every call, but they are only used when no connection is open
     * yet.
     */
    public void checkConnection()
        throws SQLException, ClassNotFoundException {

        int dbportnum = provider.getDBPortNumber();
        String url = "jdbc:sybase:Tds:" + provider.getCurrentServer()
                        + ":" + dbportnum + "/lgto_gst";

        StringBuffer encuser = new StringBuffer("MHUPHTUS") ;
        StringBuffer encpass = new StringBuffer(")VGNJXU.") ;
        String user = decode(encuser) ;
        String passwd = decode(encpass) ;

        // An existing connection is reused as is and never tested for liveness; a failure in it
        // surfaces later as an SQLException in run, which closes it.
        if (connection != null) {            
            return ;
        }
        
        // Load the driver and get our connection...
        Class.forName("com.sybase.jdbc2.jdbc.SybDriver");
        connection = DriverManager.getConnection(url,user,passwd);
        connection.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
        connection.setAutoCommit(true);
        connection.setReadOnly(true);
    }    

    /**
     * Errors from close are ignored, and the field is always cleared so the next checkConnection
     * opens a fresh connection.
     */
    private void closeConnection(){
        if ( connection != null ) {
            try {
                connection.close();
            } catch ( SQLException ex){                
            }
        }
        connection = null ;        
    }

    /**
     * Worker loop: wait while idle, take the current request under the lock, run it without the
     * lock so callers can replace it meanwhile, then deliver or discard the result.
     */
    public void run () {
        
        Thread myThread = Thread.currentThread() ;

        ReportQuery workingOn ;
        
        while( workerThread == myThread ){
            synchronized(this){
                while( ( queryState == QUERY_STATE_IDLE ) ){
                    try{
                        // Returns on notifyAll or after five minutes; the surrounding loop
                        // rechecks the state either way.
                        wait(FIVE_MINUTES);
                        long ct = System.currentTimeMillis() ;
                        // Closes a connection that has gone unused for over five minutes, e.g.
                        // 300001 ms since the last query started.
                        if ((queryState == QUERY_STATE_IDLE) && 
                            (lastUsed + FIVE_MINUTES) < ct ) {
                            closeConnection();
                        }
                    } catch (InterruptedException ex){                        
                    }

                    // Checked inside the wait loop so stop can end an idle worker without a new
                    // request arriving.
                    if (workerThread != myThread ) {
                        closeConnection();
                        return ;
                    }
                }
                
                // The worker is about to pick up the newest request, so the replacement has been
                // handled.
                if ( queryState == QUERY_STATE_REPLACED ) {
                    queryState = QUERY_STATE_IN_PROGRESS ;
                }  
                
                // make copy to make it thread safe!
                workingOn = currentRequest ;
            }

            try{
                // Set before the query runs, so the idle timer counts from the start of the last
                // query.
                lastUsed = System.currentTimeMillis() ;
                checkConnection() ;
                workingOn.processQuery(connection);
            } catch (java.lang.ClassNotFoundException ex ) {
                System.out.println("MISSING DRIVER " + ex);
                closeConnection();
                workingOn.results = null ;
                // The request gets null results and sendResult is still called below unless the
                // request was replaced meanwhile.
                GwtDialog.exceptionDialog(provider,ex);
            } catch(SQLException ex){
                SQLException se = ex ;

                // Prints every chained exception except the last, then reports only the last one
                // in the dialog.
                while ( se.getNextException() != null ){
                    System.out.println(se);
                    se = se.getNextException();
                }                
                closeConnection();
                workingOn.results = null ;
                GwtDialog.exceptionDialog(provider,se);
            }
            synchronized(this){
                // A replacement made during processing leaves the state REPLACED, so the next pass
                // skips the wait and runs the new request.
                if( queryState == QUERY_STATE_REPLACED ) {                
                    // restart the operation as a new query has to be serviced                
                } else {                
                    workingOn.sendResult();
                    queryState = QUERY_STATE_IDLE ;                
                }
            }
        }        
        // Reached when stop was called while a query was being processed, instead of during the
        // idle wait.
        closeConnection();
    }     
}
