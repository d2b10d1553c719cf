/*
 * Serializable replay entry whose id can only be read, while name and picture have setters and can
 * be replaced after the entry is created.
 */
package com.bean;

import java.io.Serializable;

public class LiveReplayBo implements Serializable {
	private static final long serialVersionUID = -867520687136257068L;
	private String liveID;
	private String liveName;
	private String livePic;

	public String getLiveID() {
		return liveID;
	}

	public String getLiveName() {
		return liveName;
	}

	public void setLiveName(String liveName) {
		this.liveName = liveName;
	}

	public String getLivePic() {
		return livePic;
	}

	public void setLivePic(String livePic) {
		this.livePic = livePic;
	}
}
