package com.telbevio.sdk;

import java.io.Serializable;
import java.util.List;

/**
 * A game of the catalogue: its cover, texts, developer, screenshots and the platforms it is
 * played on.
 */
public class Game implements Serializable {
	/**
	 * For a Game to be written out, every field must be serializable too; Developer implements
	 * Serializable for that.
	 */
	private String imageUrl;
	private String title;
	private String version;
	private Developer developer;
	private String description;
	private List<String> screenshots;
	private List<Platform> platforms;

	public String getImageUrl() {
		return imageUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getVersion() {
		return version;
	}

	public Developer getDeveloper() {
		return developer;
	}

	public String getDescription() {
		return description;
	}

	public List<String> getScreenshots() {
		return screenshots;
	}

	public List<Platform> getPlatforms() {
		return platforms;
	}

	/**
	 * The developer by the name shown.
	 */
	public static class Developer implements Serializable {
		public String dn;
	}
}
