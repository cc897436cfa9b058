/*
 * Describes one client install package, and orders packages by their full version string so that
 * sorting a list puts the newest last.
 */
package kd.epm.far.business.epmclient.dto;

/**
 * A client install package. Versions order by their full version ("0001.0002.3000"), so the
 * latest sorts last.
 */
public class EpmClientVersion implements Comparable<EpmClientVersion> {

	private String version;
	private String fullVersion;
	private String remark;
	private String url;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getFullVersion() {
		return fullVersion;
	}

	public void setFullVersion(String fullVersion) {
		this.fullVersion = fullVersion;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * A version without a full version sorts first.
	 */
	@Override
	public int compareTo(EpmClientVersion other) {
		String mine = fullVersion == null ? "" : fullVersion;
		String theirs = other.fullVersion == null ? "" : other.fullVersion;
		// Plain string order matches version order only while every part has the same zero-padded
		// width. For example, 0001.0002.3000 sorts before 0001.0010.0000, but unpadded 1.10 would
		// sort before 1.9.
		return mine.compareTo(theirs);
	}
}
