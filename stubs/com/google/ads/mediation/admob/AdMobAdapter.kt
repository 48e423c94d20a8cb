// Stand-in for the AdMob mediation adapter: only used as the key of an ad request's extras.
package com.google.ads.mediation.admob

class AdMobAdapter
