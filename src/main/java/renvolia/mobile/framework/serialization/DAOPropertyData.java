package renvolia.mobile.framework.serialization;

/*
One property of an object instance: its property id and its value as text.
*/
public class DAOPropertyData
{
    public int Id;
    public String Value;
}
