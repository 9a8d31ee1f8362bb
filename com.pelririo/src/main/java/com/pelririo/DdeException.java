package com.pelririo;

/**
 * Exception carrying a DDE error number.
 * @see  DdeServer 
 * @see  DdeClient
 */
public class DdeException extends Exception
{
    int ddeError;
    public static boolean flag  ;
    public DdeException(){
        ddeError = 0;
    }
    public DdeException( int ddeError){
        this.ddeError = ddeError;
    }
    public DdeException( int ddeError, String msg){
        super( msg);
        this.ddeError = ddeError;
    }
    public DdeException( String msg){
        super( msg);
        ddeError = 0;
    }

    /**
     * Returns the DDE error number.
     * @return the DDE error number.
     */
    public int getDdeError(){
        return ddeError;
    }
    /**
     * Returns the string representation of this object composed by the DDE error number, its description and the exception detail message.
     * @return the string representation of this object
     */
    public String toString(){
        return decode("") + Integer.toString(ddeError,16) + decode("") + DdeUtil.ddeErrorDescription(ddeError) + decode("") + getMessage() + "";
    }

    /**
     * Creates and returns a new exception object identified by DDE error number.
     * @param ddeError the DDE error number
     */
    public static DdeException newException( int ddeError){
        String descr = DdeUtil.ddeErrorDescription( ddeError);
        return new DdeException( ddeError, descr);
    }

    // Strings are stored XOR-masked with a five character key.
    private static String decode( String s){
        char[] chars = s.toCharArray();
        int i = 0;
        if (chars.length > 0) do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 28;
                    break;
                case 1:
                    key = 74;
                    break;
                case 2:
                    key = 117;
                    break;
                case 3:
                    key = 39;
                    break;
                default:
                    key = 82;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while (i < chars.length);
        return new String(chars);
    }
}
