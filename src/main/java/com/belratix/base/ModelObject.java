package com.belratix.base;

/**
 * Base of the objects built from server data. Their fields carry the names of the keys the server
 * sends; ModelObjectManager fills them, and a nested JSON object lands in a field of a ModelObject
 * type as an instance of that type.
 */
public class ModelObject
{
    /**
     * Sets the fields named by the keys of dict; keys without a field are skipped.
     */
    public void mergeChanges(StormHashMap dict)
    {
        new ModelObjectManager().setTypedJSONObject(dict, this);
    }
}
