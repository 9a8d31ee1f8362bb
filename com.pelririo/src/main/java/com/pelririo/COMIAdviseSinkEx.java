package com.pelririo;

public class COMIAdviseSinkEx extends JCallback {
    public static GUID IID() {
        return new GUID(unscramble(""));
    }

    public int OnDataChange_Impl(final int n, final int n2, final int n3) {
        return 0;
    }

    public int OnViewChange_Impl(final int n, final int n2, final int n3) {
        return 0;
    }

    public int OnRename_Impl(final int n) {
        return 0;
    }

    public int OnSave_Impl(final int n) {
        return 0;
    }

    public int OnClose_Impl(final int n) {
        return 0;
    }

    public int OnViewStatusChange_Impl(final int n, final int n2) {
        return 0;
    }

    public static COMVTable VTable() {
        try {
            final COMIAdviseSinkEx comIAdviseSinkEx = new COMIAdviseSinkEx();
            final COMVTable comvTable = new COMVTable();
            comvTable.addMethod(comIAdviseSinkEx, unscramble(""), 3);
            comvTable.addMethod(comIAdviseSinkEx, unscramble(""), 3);
            comvTable.addMethod(comIAdviseSinkEx, unscramble(""), 1);
            comvTable.addMethod(comIAdviseSinkEx, unscramble(""), 1);
            comvTable.addMethod(comIAdviseSinkEx, unscramble(""), 1);
            comvTable.addMethod(comIAdviseSinkEx, unscramble(""), 2);
            return comvTable;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    // XOR each character with a repeating five-character key
    private static String unscramble(final String string) {
        final char[] charArray = string.toCharArray();
        int j = 0;
        if (charArray.length > 0) do {
            char c2;
            switch (j % 5) {
                case 0:
                    c2 = 'U';
                    break;
                case 1:
                    c2 = '\u0002';
                    break;
                case 2:
                    c2 = 'Q';
                    break;
                case 3:
                    c2 = '\u001a';
                    break;
                default:
                    c2 = '_';
                    break;
            }
            charArray[j] = (char)(charArray[j] ^ c2);
            ++j;
        } while (j < charArray.length);
        return new String(charArray);
    }
}
