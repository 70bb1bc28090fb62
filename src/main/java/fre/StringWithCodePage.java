package fre;

//=================================================================
//  Class: StringWithCodePage
//  Description: This simple class stores off a string and the code
//               page for which that string was encoded.
//=================================================================

class StringWithCodePage
{
  public String str;
  public StringWithCodePage (String newStr, String strCodePage)
  {
    str = newStr;
    // codePage is initialized by its field initializer before this body runs, so it is non-null
    // here even though it is declared below.
    codePage.setLanguage(strCodePage);
  }
  /**
   * Returns str, so a null str makes this return null.
   */
  public String toString() { return str; }
  public CodePage codePage = new CodePage();
}
