package renvolia.mobile.framework.serialization;

import java.util.Vector;

/*
An object instance: RecordList holds the records, each a DAOInstanceData, and DataList holds the
instance's own DAOPropertyData.
*/
public class DAOInstanceData
{
    public Vector RecordList = new Vector();
    public Vector DataList = new Vector();
}
