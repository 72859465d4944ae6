/*
 * Packs one command's outcome into a private record that is both a HashMap and a
 * ProtocolResponseRecord, so getData returns the record itself. Callers read "Command" and
 * "Response" as map entries, and the status and error through the interface methods. A null
 * response is stored as empty text, so a transcript shows nothing rather than "null".
 */
package com.adventnet.ncm.config;

import com.adventnet.protocol.connector.cci.ProtocolResponseRecord;
import com.adventnet.protocol.connector.cci.ProtocolTableRecord;

import java.util.HashMap;

import javax.resource.cci.Record;

/**
 * What the device answered to one command: a response record whose "Response" is the output
 * (without the echoed command and the prompt), "Command" the text sent, and whose status is
 * SUCCESS when the prompt came back in time, else FAILURE.
 */
public class NEResult
{
	private final ProtocolResponseRecord responseRecord;

	public NEResult(String command, String response, boolean complete, String error)
	{
		CLIResponseRecord rec = new CLIResponseRecord();
		rec.put("Command", command);
		rec.put("Response", response == null ? "" : response);
		// Set on the field directly, since the record has no status setter; an incomplete response
		// gives FAILURE.
		rec.status = complete ? ProtocolResponseRecord.SUCCESS : ProtocolResponseRecord.FAILURE;
		rec.error = error;
		this.responseRecord = rec;
	}

	public ProtocolResponseRecord getResponseRecord()
	{
		return responseRecord;
	}

	private static class CLIResponseRecord extends HashMap implements ProtocolResponseRecord
	{
		int status;
		String error;
		private String recordID;
		private String recordType;
		private String recordName;
		private String description;

		public int getStatus()
		{
			return status;
		}

		public String getErrorCode()
		{
			// Only a non-success status reports the fixed code "CLI_FAILURE"; the description is
			// the error text given to the constructor.
			return status == SUCCESS ? null : "CLI_FAILURE";
		}

		public String getErrorDescription()
		{
			return error;
		}

		public Record getData()
		{
			return this;
		}

		public ProtocolTableRecord getTabularData()
		{
			return null;
		}

		public String getRecordID()
		{
			return recordID;
		}

		public void setRecordID(String recordID)
		{
			this.recordID = recordID;
		}

		public String getRecordType()
		{
			return recordType;
		}

		public void setRecordType(String type)
		{
			this.recordType = type;
		}

		public String getProtocol()
		{
			return "CLI";
		}

		/**
		 * The protocol is fixed to "CLI", so this setter ignores its argument.
		 */
		public void setProtocol(String proto)
		{
		}

		public String getRecordName()
		{
			return recordName;
		}

		public void setRecordName(String name)
		{
			this.recordName = name;
		}

		public String getRecordShortDescription()
		{
			return description;
		}

		public void setRecordShortDescription(String description)
		{
			this.description = description;
		}
	}
}
