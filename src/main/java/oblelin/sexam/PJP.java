/*
 * Holds one entry of the remote example index. Directory, name, description and size are fixed by
 * the constructor. Hash, author, time, pro flag, version and type are filled in afterwards through
 * setters, and read as null or zero until then. Size, time and pro are stored but have no getter.
 */
package oblelin.sexam;

/**
 * One example of the remote index.
 */
public class PJP {

	private String dir;
	private String name;
	private String desc;
	private int size;
	private int hash;
	private String author;
	private int time;
	private int pro;
	private float version;
	private int type;

	public PJP(String dir, String name, String desc, int size) {
		this.dir = dir;
		this.name = name;
		this.desc = desc;
		this.size = size;
	}

	public void setHash(int hash) {
		this.hash = hash;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public void setPro(int pro) {
		this.pro = pro;
	}

	public void setVersion(float version) {
		this.version = version;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getDir() {
		return dir;
	}

	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}

	/**
	 * mainGUI passes this value to Global.readMacro to fetch the text of the selected example.
	 */
	public int getHash() {
		return hash;
	}

	public String getAuthor() {
		return author;
	}

	public float getVersion() {
		return version;
	}

	public int getType() {
		return type;
	}
}
