package com.adventnet.snmp.snmp2.usm;

import java.util.Random;

public class StringEncrypter
{

	private final int PAD_LENGTH = 9;
	private final int SUB_NUM = 127;
	private final Random random = new Random();
	private final int ACTIONS = 4;
	/*Actions used*/
	private final int RANDOM_WORDS = 1;
	private final int ADDING_NUMBER = 2;
	private final int ROTATING = 3;
	private final int SWAP_NIBBLES = 4;


	/**
	 * Method to encrypt the plain data
	 * @param plain - plain data
	 * @return encrypted octetstring
	 */
	public byte[] encrypt(byte[] plain)
	{
		int index = 0;

		byte[] array = getOrder();

		for (int i=0; i<array.length; i++)
		{
			int val = (int)(array[i] & 0xFF);
			switch (val)
			{
				case RANDOM_WORDS :
					plain = addRandomWords(plain);
					break;

				case ADDING_NUMBER :
					addTheNumber(plain, SUB_NUM);
					break;

				case ROTATING :
					plain = rotateRight(plain, 4);
					break;

				case SWAP_NIBBLES :
					swapNibbles(plain);
					break;

				default :
					break;
			}
		}

		byte[] rearrangedPlain = new byte[plain.length + array.length];

		for (int i=0; i<array.length; i++)
		{
			rearrangedPlain[index++] = array[i];
		}
		for (int i=0; i<plain.length; i++)
		{
			rearrangedPlain[index++] = plain[i];
		}
		return rearrangedPlain;
	}

	/**
	 * Method to decrypt the encypted content
	 * @param rearrangedPlain - encrypted octetstring
	 * @return decrypted data
	 */
	public byte[] decrypt(byte[] rearrangedPlain)
	{
		int index = 0;
		byte[] order = new byte[ACTIONS];

		for (int i=0; i<ACTIONS; i++)
			order[i] = rearrangedPlain[i];
		byte[] plainOriginal = new byte[rearrangedPlain.length-order.length];
		for (int i=order.length, j=index; i<rearrangedPlain.length; i++)
			plainOriginal[j++] = rearrangedPlain[i];
		for (int i=order.length-1; i>=0; i--)
		{
			int val = (int)(order[i] & 0xFF);
			switch (val)
			{
				case RANDOM_WORDS :
					plainOriginal = removeRandomWords(plainOriginal);
						break;

				case ADDING_NUMBER :
					addTheNumber(plainOriginal, -SUB_NUM);
					break;

				case ROTATING :
					plainOriginal = rotateLeft(plainOriginal, 4);
					break;

				case SWAP_NIBBLES :
					swapNibbles(plainOriginal);
					break;
			}

		}
		return plainOriginal;
	}

	/**
	 * Method to get the order in which actions should be performed.
	 * @return octetstring containing order of actions to be peformed
	 */
	private byte[] getOrder()
	{
		byte[] array = new byte[ACTIONS];
		int val;
		for (int i=0; i<array.length; i++)
		{
			do
			{
				val = ((random.nextInt())&0xFF)%ACTIONS + 1; /*to get positive number */
			}while(isTheNumberPresentInArray(array, val));
			array[i] = (byte)(val&0xFF);
		}
		return array;
	}

	/**
	 * Method to check if given number is present in array
	 * @param array byte array to be checked
	 * @param val value to be checked
	 * @return true if number is present, false otherwise
	 */
	private boolean isTheNumberPresentInArray(byte[] array, int val)
	{
		val = val & 0xff;
		boolean returnValue = false;
		byte value = (byte)val;
		for (int i=0; i<array.length; i++)
		{
			if (value == array[i])
			{
				returnValue = true;
				break;
			}
		}
		return returnValue;
	}

	/**
	 * Method to add random words in the plain data at front and at back
	 * @param plain plain data
	 * @return modified data based on moves defined
	 */
	private byte[] addRandomWords(byte[] plain)
	{
		int index = 0;
		byte[] datamod = new byte[plain.length + (2*PAD_LENGTH)];
		byte[] randomWordsFront = getRandomBytes();
		byte[] randomWordsBack = getRandomBytes();

		for (int i=0; i<randomWordsFront.length; i++)
			datamod[index++] = randomWordsFront[i];

		for (int i=0; i<plain.length; i++)
			datamod[index++] = plain[i];

		for (int i=0; i<randomWordsBack.length; i++)
			datamod[index++] = randomWordsBack[i];

		return datamod;
	}

	/**
	 * Method to generate the random octetstring
	 * @return random octetstring
	 */
	private byte[] getRandomBytes()
	{
		byte[] randomWords = new byte[PAD_LENGTH];
		random.nextBytes(randomWords);
		return randomWords;
	}

	/**
	 * Method to remove the generated random words from the incoming data
	 * @param datamod incoming data with random-words
	 * @return data with random-words removed
	 */
	private byte[] removeRandomWords(byte[] datamod)
	{
		byte[] plain = new byte[datamod.length - (2*PAD_LENGTH)];

		for (int i=0; i<plain.length; i++)
			plain[i] = datamod[i+PAD_LENGTH];
		return plain;
	}

	/**
	 * Method to add the specified number to each byte of incoming data
	 * @param data incoming data
	 * @param number number to add
	 */
	private void addTheNumber(byte[] data, int number)
	{
		for (int i=0; i<data.length; i++)
		{
			data[i] += number;
		}
	}

	/**
	 * Method for right rotation for specified bitpos
	 * @param data incoming data
	 * @param bitPos bit position to rotate
	 * @return modified data after rotation
	 */
	private byte[] rotateRight(byte[] data, int bitPos)
	{
		byte[] dataPresent = new byte[data.length];
		for (int i=0; i<dataPresent.length; i++)
			dataPresent[i] = data[i];

		if (data.length == 0)
			return dataPresent;
		int byteCount = bitPos/8;
		if ((byteCount % data.length) != 0)
		{
			int index = data.length - (byteCount % data.length);
			for (int i=0; i<dataPresent.length; i++)
			{
				dataPresent[i] = data[index++];
				if (index == data.length)
					index = 0;
			}
		}

		int bitCount = bitPos%8;
		if (bitCount != 0)
		{
			int temp  = (int)(dataPresent[dataPresent.length-1]&0xFF);
			int mask = (1<<bitCount)-1;
			int mask2 = (255) - mask;
			for (int i=dataPresent.length-1; i>0; i--)
			{
				dataPresent[i] = (byte)(((dataPresent[i]&mask2)>>>bitCount) | ((dataPresent[i-1]&mask)<<(8-bitCount)));
			}
			dataPresent[0] = (byte)(((dataPresent[0]&mask2)>>>bitCount) | ((temp&mask)<<(8-bitCount)));
		}
		return dataPresent;
	}

	/**
	 * Method for left rotation for specified bitPos
	 * @param data incoming data
	 * @param bitPos bit position to rotate
	 * @return modified data after rotation
	 */
	private byte[] rotateLeft(byte[] data, int bitPos)
	{
		byte[] dataPresent = new byte[data.length];
		for (int i=0; i<dataPresent.length; i++)
			dataPresent[i] = data[i];

		if (data.length == 0)
			return dataPresent;
		int byteCount = bitPos/8;
		if ((byteCount % data.length) != 0)
		{
			int index = byteCount % data.length;
			for (int i=0; i<dataPresent.length; i++)
			{
				dataPresent[i] = data[index++];
				if (index == data.length)
					index = 0;
			}
		}
		int bitCount = bitPos%8;
		if (bitCount != 0)
		{
			int temp  = (int)(dataPresent[0]&0xFF);
			int temp2 = (int)(dataPresent[dataPresent.length-1]&0xFF);
			int mask = 255>>>bitCount;
			int mask2 = 255-mask;

			for (int i=0; i<(dataPresent.length-1); i++)
			{
				dataPresent[i] = (byte)(((dataPresent[i]&mask)<<bitCount) | ((dataPresent[i+1]&mask2)>>>(8-bitCount)));
			}
			dataPresent[dataPresent.length-1] = (byte)(((temp2&mask)<<bitCount) | ((temp&mask2)>>>((8-bitCount))));
		}
		return dataPresent;
	}

	/**
	 * Method to swap the nibbles in the data
	 * @param data incoming data
	 */
	private void swapNibbles(byte[] data)
	{
		for (int i=0; i<data.length; i++)
		{
			data[i] = (byte)(((data[i]&0xf0)>>>4) | ((data[i]&0x0f)<<4));
		}
	}

	/**
	 * Method to convert the octetstring to string
	 * @param data octetstring to be converted
	 * @param pack maximum number of octets to convert
	 * @return converted string
	 */
	public String printOctets(byte[] data , int pack )
	{
		StringBuffer resultBuffer  = new StringBuffer();
		int count = 0 ;
		int packetOctetCount = 20 ;
		String lineSep = "\n" ;
		int dataLength = data.length;
		if (dataLength < pack)
			pack = dataLength;
		for (int i = 0 ; i < (pack) ; i++)
		{
			if ( count++  > (packetOctetCount - 1 ))
			{
				count = 1 ;
				resultBuffer.append(lineSep);
			}
			String octetString = Integer.toString(data[i] & 0xff , 16);
			if ( octetString.length() < 2)
				octetString =  "0" + octetString ;
			resultBuffer.append(octetString  +  " " );
		}
		return(resultBuffer.toString());
	}
}
