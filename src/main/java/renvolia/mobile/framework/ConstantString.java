package renvolia.mobile.framework;

public class ConstantString
{
    // Separates a URL from the text that follows it in one value; a URL never holds it unescaped.
    public static final String STR_URL_DELIMETER = "|";
}
