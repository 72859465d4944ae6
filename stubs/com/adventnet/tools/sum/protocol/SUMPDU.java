// Stand-in for the Smart Update Manager library (com.adventnet.tools.sum.protocol.SUMPDU): a message between the
// update client and server (request id, unique id, data) and its bytes on the wire.
package com.adventnet.tools.sum.protocol;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SUMPDU
{
	/** What a session hands back when the other side closed it. */
	public static final byte[] CLOSE_SESSION = new byte[0];

	public String id;
	public String uniqueID;
	public byte[] data;

	public SUMPDU(String id, String uniqueID, byte[] data)
	{
		this.id = id;
		this.uniqueID = uniqueID;
		this.data = data;
	}

	public static byte[] serializePDU(SUMPDU pdu) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeUTF(pdu.id == null ? "" : pdu.id);
		out.writeUTF(pdu.uniqueID == null ? "" : pdu.uniqueID);
		out.writeInt(pdu.data == null ? 0 : pdu.data.length);
		if (pdu.data != null)
		{
			out.write(pdu.data);
		}
		out.flush();
		return bytes.toByteArray();
	}

	public static SUMPDU deSerializePDU(byte[] bytes) throws IOException
	{
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
		String id = in.readUTF();
		String uniqueID = in.readUTF();
		byte[] data = new byte[in.readInt()];
		in.readFully(data);
		return new SUMPDU(id, uniqueID, data);
	}
}
