package com.adventnet.protocol.connector.cci;

/**
 * This interface defines the methods to get the metadata about the output/error
 * parameters of a 'Function'
 **/ 
public interface RecordPlaceHolderMetaData extends PlaceHolderMetaData
{
  /*
  * Returns the <code>recordName</code> of the placeholder
  */ 
	public String getParamName();

	/** 
  * Returns the label associated with this parameter in human understandable
  * lingo 
  */ 
	public String getParamLabel();
}
