package COM.ralvarex.rpc;

/*
 * Status of an RPC message or reply, numbered as ONC clnt_stat:
 * 0 success, 1 cannot encode, 2 cannot decode, 3 cannot send, 4 cannot receive,
 * 5 timed out, 6 version mismatch, 7 auth error, 8 program unavailable,
 * 9 program version mismatch, 10 procedure unavailable, 11 garbage arguments,
 * 16 failed.
 */
public interface RPCStatus
{
    int getStatus();
}
