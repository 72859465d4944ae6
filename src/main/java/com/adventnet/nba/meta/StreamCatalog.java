package com.adventnet.nba.meta;

import com.adventnet.me.opmanager.server.util.XmlUtil;
import com.adventnet.nba.engine.DbMaplet;
import com.adventnet.nba.engine.Rationalizelet;
import com.adventnet.nba.engine.ResourceMaplet;
import com.adventnet.nba.engine.Transformlet;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The streams of the behaviour analysis engine. The record streams of the flow formats the
 * collector takes in (NetFlow v5 and v9, sFlow, IPFIX) have ids 1 to 4 in the order of STREAMS;
 * the streams of the stream file conf/nba/Streams.xml (under server.home, else on the class path)
 * follow: &lt;stream name alias type state transformlet rsrcmaplet dbmaplet rationalizelet/&gt;, the
 * plug-ins named by class, with &lt;field name/&gt; children naming the fields (FieldCatalog) its
 * data carries and &lt;parameter id&gt;&lt;value/&gt;&lt;/parameter&gt; children holding its
 * settings. A flow stream named in the file takes its fixed id and the file's settings.
 */
public class StreamCatalog implements Catalog
{
	private static final Logger LOGGER = Logger.getLogger("com.adventnet.nba");
	private static final String FILE = "conf/nba/Streams.xml";
	private static final String[] STREAMS = {"NetFlow_V5_Flow", "NetFlow_V9_Flow", "SFlow", "IpFix"};
	private static final StreamCatalog INSTANCE = new StreamCatalog();

	private volatile TreeMap<Long, Stream> streams = null;

	public static StreamCatalog getInstance()
	{
		return INSTANCE;
	}

	private TreeMap<Long, Stream> getMap()
	{
		if (streams == null)
		{
			reinit();
		}
		return streams;
	}

	/** The id of the named stream; null for an unknown name. */
	public Long getId(String name)
	{
		for (Stream s : getMap().values())
		{
			if (s.getName().equals(name))
			{
				return s.getId();
			}
		}
		return null;
	}

	/** The name of a stream id; null for an unknown id. */
	public String getName(Long id)
	{
		Stream s = (id == null) ? null : getMap().get(id);
		return (s == null) ? null : s.getName();
	}

	/** The stream of the id; null for an unknown id. */
	public Stream get(Long id)
	{
		return (id == null) ? null : getMap().get(id);
	}

	/** The stream of the id with its plug-ins; null for an unknown id. */
	public Stream getResolvedStream(Long id)
	{
		return (id == null) ? null : getMap().get(id);
	}

	/** The streams, one line each, for the engine's watch board. */
	public String getString()
	{
		StringBuilder sb = new StringBuilder("<StreamCatalog>\r\n");
		for (Stream s : getMap().values())
		{
			sb.append("   ").append(s).append("\r\n");
		}
		return sb.append("</StreamCatalog>").toString();
	}

	public boolean isInit()
	{
		return streams != null;
	}

	public synchronized void reinit()
	{
		TreeMap<Long, Stream> map = new TreeMap<Long, Stream>();
		for (int i = 0; i < STREAMS.length; i++)
		{
			map.put(Long.valueOf(i + 1), new Stream(Long.valueOf(i + 1), STREAMS[i]));
		}
		ArrayList<Stream> loaded = new ArrayList<Stream>();
		File f = new File(System.getProperty("server.home", "."), FILE);
		try (InputStream in = f.isFile() ? new FileInputStream(f) : StreamCatalog.class.getResourceAsStream("/" + FILE))
		{
			if (in != null)
			{
				Document doc = XmlUtil.getSafeDocumentBuilder().parse(in);
				NodeList list = doc.getElementsByTagName("stream");
				for (int i = 0; i < list.getLength(); i++)
				{
					Element e = (Element) list.item(i);
					String name = e.getAttribute("name");
					Long id = null;
					for (Stream s : map.values())
					{
						if (s.getName().equals(name))
						{
							id = s.getId();
						}
					}
					if (id == null)
					{
						id = Long.valueOf(map.lastKey().longValue() + 1);
					}
					Stream s = new Stream(id, name);
					if (e.getAttribute("alias").length() > 0)
					{
						s.setAlias(e.getAttribute("alias"));
					}
					if (e.getAttribute("type").length() > 0)
					{
						s.setType(Long.valueOf(e.getAttribute("type").trim()));
					}
					if (e.getAttribute("state").length() > 0)
					{
						s.setState(Long.valueOf(e.getAttribute("state").trim()));
					}
					s.setTransformlet((Transformlet) newInstance(e.getAttribute("transformlet")));
					s.setRsrcMaplet((ResourceMaplet) newInstance(e.getAttribute("rsrcmaplet")));
					s.setDbMaplet((DbMaplet) newInstance(e.getAttribute("dbmaplet")));
					s.setRationalizelet((Rationalizelet) newInstance(e.getAttribute("rationalizelet")));
					ArrayList<Long> fields = new ArrayList<Long>();
					NodeList flist = e.getElementsByTagName("field");
					for (int j = 0; j < flist.getLength(); j++)
					{
						Long fid = FieldCatalog.getInstance().getId(((Element) flist.item(j)).getAttribute("name"));
						if (fid != null)
						{
							fields.add(fid);
						}
					}
					s.setFieldList(fields.toArray(new Long[0]));
					NodeList plist = e.getElementsByTagName("parameter");
					for (int j = 0; j < plist.getLength(); j++)
					{
						Element pe = (Element) plist.item(j);
						NodeList values = pe.getElementsByTagName("value");
						String value = (values.getLength() == 0) ? null : values.item(0).getTextContent().trim();
						s.getParameterSet().add(new Parameter(pe.getAttribute("id"), value));
					}
					map.put(id, s);
					loaded.add(s);
				}
			}
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "could not read " + FILE, e);
		}
		streams = map;
		// The transformlets load their settings once every stream is known, since they look up
		// other streams by name.
		for (Stream s : loaded)
		{
			if (s.getTransformlet() != null)
			{
				s.getTransformlet().setStream(s);
				s.getTransformlet().load();
			}
		}
	}

	private static Object newInstance(String cls) throws Exception
	{
		if (cls == null || cls.trim().length() == 0)
		{
			return null;
		}
		return Class.forName(cls.trim()).getDeclaredConstructor().newInstance();
	}
}
