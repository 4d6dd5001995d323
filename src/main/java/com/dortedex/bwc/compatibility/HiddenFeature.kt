/*
 * Names the hidden features a typed code can unlock. Each has a display name shown after toggling
 * and the lowercase SHA-512 hex of the upper-cased code that unlocks it.
 */
package com.dortedex.bwc.compatibility

enum class HiddenFeature(val niceName: String, val hashValue: String? = null) {
	MULTI_USER(
		"Multi user",
		"c3da1137404a40f8fb410dcf5863ae8fb4102407250450098e40829ea962f2c73a3a7f69dfbf28cc956d817b5ec024728a242a4b6b046bf78c6c2680db452f83"
	),
	DEBUG_STATUS(
		"Debug status",
		"f6b4e17dfb4c94e9802e540dc01ef0040b155682522bb0416234584d698900a9f7ed0b6921923db9f0798e7a6787229b3a2fde5aa7821d17fff99bf215adbe78"
	),
	DEBUG_CONFIGURATIONS(
		"Debug configurations",
		"5099be144e0f548392cd605a36396272059f033ab96f3086ff3955548e68382271410edff3eccf9ec90ff4e1797fc4ad9c853885ad5783db2556af2f324fad93"
	)
}
