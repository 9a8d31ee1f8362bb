/*
 * Holds one window message's handle, message id, wParam and lParam as public ints, plus m_vRet for
 * a return value that starts at 0.
 */
package com.pelririo;

public class WindowMessage
{

  public WindowMessage(int hwnd, int uMsg, int wParam, int lParam)
  {
    m_hwnd = hwnd;
    m_uMsg = uMsg;
    m_lParam = lParam;
    m_wParam = wParam;
    m_vRet = 0;
  }

  public int m_hwnd;

  public int m_uMsg;

  public int m_wParam;

  public int m_lParam;

  public int m_vRet;

  public String toString()
  {
    // Each field is printed in hexadecimal, so a message id of 16 appears as 10; the labels
    // between the fields come from decode.
    return (((((((decode("")).concat(Integer.toString(m_hwnd, 16))).concat(decode(""))).concat(Integer.toString(m_uMsg, 16))).concat(decode(""))).concat(Integer.toString(m_wParam, 16))).concat("")).concat(Integer.toString(m_lParam, 16));
  }
  // XOR-decodes an obfuscated string literal
  private static String decode(String s){char[] c=s.toCharArray();int l=c.length;int i=0;if (l > 0) do{int o;switch(i%5){case 0:o=113;break;case 1:o=108;break;case 2:o=13;break;case 3:o=92;break;default:o=117;break;}c[i]=(char)(c[i]^o);}while(++i<l);return new String(c);}
}
