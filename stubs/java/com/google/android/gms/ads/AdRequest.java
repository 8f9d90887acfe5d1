// Stand-in for AdMob's AdRequest (com.google.android.gms.ads): an empty request; no ad is ever
// fetched with it.
package com.google.android.gms.ads;

public final class AdRequest {
	private AdRequest() {
	}

	public static final class Builder {
		public Builder() {
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
