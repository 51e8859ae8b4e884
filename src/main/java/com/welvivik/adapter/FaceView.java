/*
 * Holds the emoticon paging constants and the table that maps bracketed key tokens such as "[/13]"
 * to drawable ids. The ids are looked up by name at runtime through MResource.getIdByName. The
 * order in which entries are inserted is what the picker shows: FaceAdapter reads the map in
 * insertion order and slices it into pages of NUM cells, so adding, removing or reordering a line
 * shifts every later face to another cell or page.
 */
package com.welvivik.adapter;

import android.content.Context;

import com.welvivik.contactActivity.MResource;

import java.util.LinkedHashMap;
import java.util.Map;

public class FaceView{
	/**
	 * Five pages of 20 give 100 cells, which matches the 100 entries that initFaceMap inserts.
	 */
	public static final int NUM_PAGE = 5;

	/** Faces shown per page. */
	public static int NUM = 20;
	public static FaceView mfaceview;
	public static Map<String, Integer> mFaceMap = new LinkedHashMap<String, Integer>();
	
	

	
	/**
	 * The caller's map is filled, not the static field of the same name, and the ids are resolved
	 * again on each call with the given context. The map should be a LinkedHashMap, since a hash
	 * order would scramble the paging. Putting a key that is already present replaces its drawable
	 * but keeps its earlier position, so no new cell appears.
	 */
	public static void initFaceMap(Map<String, Integer> mFaceMap,Context context) {
		// Entries are grouped by blank lines, but only the overall order counts. This first group
		// holds indices 0 to 40: pages 0 and 1, plus the first cell of page 2. Key numbers and
		// drawable file numbers do not follow each other; for example, "[/7]" maps to imcc_f106.
		mFaceMap.put("[/13]", MResource.getIdByName(context, "drawable", "imcc_f000"));
		mFaceMap.put("[/12]", MResource.getIdByName(context, "drawable", "imcc_f001"));
		mFaceMap.put("[/17]", MResource.getIdByName(context, "drawable", "imcc_f002"));
		mFaceMap.put("[/20]", MResource.getIdByName(context, "drawable", "imcc_f003"));
		mFaceMap.put("[/39]", MResource.getIdByName(context, "drawable", "imcc_f004"));
		mFaceMap.put("[/38]", MResource.getIdByName(context, "drawable", "imcc_f005"));
		mFaceMap.put("[/40]", MResource.getIdByName(context, "drawable", "imcc_f006"));
		mFaceMap.put("[/9]", MResource.getIdByName(context, "drawable", "imcc_f009"));
		mFaceMap.put("[/5]", MResource.getIdByName(context, "drawable", "imcc_f010"));
		mFaceMap.put("[/33]", MResource.getIdByName(context, "drawable", "imcc_f011"));
		mFaceMap.put("[/16]", MResource.getIdByName(context, "drawable", "imcc_f012"));
		mFaceMap.put("[/35]", MResource.getIdByName(context, "drawable", "imcc_f013"));
		mFaceMap.put("[/49]", MResource.getIdByName(context, "drawable", "imcc_f014"));
		mFaceMap.put("[/21]", MResource.getIdByName(context, "drawable", "imcc_f018"));
		mFaceMap.put("[/2]", MResource.getIdByName(context, "drawable", "imcc_f019"));
		mFaceMap.put("[/6]", MResource.getIdByName(context, "drawable", "imcc_f020"));
		mFaceMap.put("[/4]", MResource.getIdByName(context, "drawable", "imcc_f021"));
		mFaceMap.put("[/19]", MResource.getIdByName(context, "drawable", "imcc_f022"));
		mFaceMap.put("[/0]", MResource.getIdByName(context, "drawable", "imcc_f023"));
		mFaceMap.put("[/11]", MResource.getIdByName(context, "drawable", "imcc_f024"));
		// Index 20: the first cell of page 1.
		mFaceMap.put("[/10]", MResource.getIdByName(context, "drawable", "imcc_f025"));
		mFaceMap.put("[/26]", MResource.getIdByName(context, "drawable", "imcc_f026"));
		mFaceMap.put("[/22]", MResource.getIdByName(context, "drawable", "imcc_f030"));
		mFaceMap.put("[/23]", MResource.getIdByName(context, "drawable", "imcc_f031"));
		mFaceMap.put("[/15]", MResource.getIdByName(context, "drawable", "imcc_f032"));
		mFaceMap.put("[/14]", MResource.getIdByName(context, "drawable", "imcc_f033"));
		mFaceMap.put("[/32]", MResource.getIdByName(context, "drawable", "imcc_f034"));
		mFaceMap.put("[/8]", MResource.getIdByName(context, "drawable", "imcc_f035"));
		mFaceMap.put("[/52]", MResource.getIdByName(context, "drawable", "imcc_f036"));
		mFaceMap.put("[/7]", MResource.getIdByName(context, "drawable", "imcc_f106"));
		mFaceMap.put("[/28]", MResource.getIdByName(context, "drawable", "imcc_f037"));
		mFaceMap.put("[/1]", MResource.getIdByName(context, "drawable", "imcc_f040"));
		mFaceMap.put("[/51]", MResource.getIdByName(context, "drawable", "imcc_f041"));
		mFaceMap.put("[/30]", MResource.getIdByName(context, "drawable", "imcc_f042"));
		mFaceMap.put("[/3]", MResource.getIdByName(context, "drawable", "imcc_f043"));
		mFaceMap.put("[/46]", MResource.getIdByName(context, "drawable", "imcc_f044"));
		mFaceMap.put("[/44]", MResource.getIdByName(context, "drawable","imcc_f046"));
		mFaceMap.put("[/48]", MResource.getIdByName(context, "drawable","imcc_f048"));
		mFaceMap.put("[/34]", MResource.getIdByName(context, "drawable", "imcc_f049"));
		mFaceMap.put("[/29]", MResource.getIdByName(context, "drawable", "imcc_f050"));
		// Index 40: position 0 of page 2.
		mFaceMap.put("[/54]", MResource.getIdByName(context, "drawable", "imcc_f051"));
		
		// Indices 41 to 53.
		mFaceMap.put("[/24]", MResource.getIdByName(context, "drawable", "imcc_f081"));
		mFaceMap.put("[/25]", MResource.getIdByName(context, "drawable", "imcc_f082"));
		mFaceMap.put("[/31]", MResource.getIdByName(context, "drawable", "imcc_f083"));
		mFaceMap.put("[/18]", MResource.getIdByName(context, "drawable", "imcc_f084"));
		mFaceMap.put("[/41]", MResource.getIdByName(context, "drawable", "imcc_f085"));
		mFaceMap.put("[/42]", MResource.getIdByName(context, "drawable", "imcc_f086"));
		mFaceMap.put("[/43]", MResource.getIdByName(context, "drawable", "imcc_f087"));
		mFaceMap.put("[/45]", MResource.getIdByName(context, "drawable", "imcc_f088"));
		mFaceMap.put("[/47]", MResource.getIdByName(context, "drawable", "imcc_f089"));
		mFaceMap.put("[/50]", MResource.getIdByName(context, "drawable", "imcc_f090"));
		mFaceMap.put("[/53]", MResource.getIdByName(context, "drawable", "imcc_f091"));
		mFaceMap.put("[/88]", MResource.getIdByName(context, "drawable", "imcc_f094"));
		mFaceMap.put("[/36]", MResource.getIdByName(context, "drawable", "imcc_f039"));
		
		// Index 54.
		mFaceMap.put("[/65]", MResource.getIdByName(context, "drawable", "imcc_f029"));
		
		// Indices 55 to 66; the sixth entry of this group, "[/86]", is index 60, the first cell of
		// page 3.
		mFaceMap.put("[/84]", MResource.getIdByName(context, "drawable", "imcc_f063"));
		mFaceMap.put("[/89]", MResource.getIdByName(context, "drawable", "imcc_f064"));
		mFaceMap.put("[/87]", MResource.getIdByName(context, "drawable", "imcc_f065"));
		mFaceMap.put("[/60]", MResource.getIdByName(context, "drawable", "imcc_f066"));
		mFaceMap.put("[/71]", MResource.getIdByName(context, "drawable", "imcc_f070"));
		mFaceMap.put("[/86]", MResource.getIdByName(context, "drawable", "imcc_f072"));
		mFaceMap.put("[/85]", MResource.getIdByName(context, "drawable", "imcc_f073"));
		mFaceMap.put("[/67]", MResource.getIdByName(context, "drawable", "imcc_f074"));
		mFaceMap.put("[/77]", MResource.getIdByName(context, "drawable", "imcc_f076"));
		mFaceMap.put("[/72]", MResource.getIdByName(context, "drawable", "imcc_f077"));
		mFaceMap.put("[/37]", MResource.getIdByName(context, "drawable", "imcc_f078"));
		mFaceMap.put("[/69]", MResource.getIdByName(context, "drawable", "imcc_f080"));
		
		// Indices 67 to 78.
		mFaceMap.put("[/78]", MResource.getIdByName(context, "drawable", "imcc_f045"));
		mFaceMap.put("[/79]", MResource.getIdByName(context, "drawable", "imcc_f052"));
		mFaceMap.put("[/80]", MResource.getIdByName(context, "drawable", "imcc_f053"));
		mFaceMap.put("[/81]", MResource.getIdByName(context, "drawable", "imcc_f054"));
		mFaceMap.put("[/82]", MResource.getIdByName(context, "drawable", "imcc_f055"));
		mFaceMap.put("[/83]", MResource.getIdByName(context, "drawable", "imcc_f056"));
		mFaceMap.put("[/64]", MResource.getIdByName(context, "drawable", "imcc_f057"));
		mFaceMap.put("[/61]", MResource.getIdByName(context, "drawable", "imcc_f058"));
		mFaceMap.put("[/68]", MResource.getIdByName(context, "drawable", "imcc_f059"));
		mFaceMap.put("[/56]", MResource.getIdByName(context, "drawable", "imcc_f060"));
		mFaceMap.put("[/57]", MResource.getIdByName(context, "drawable", "imcc_f061"));
		mFaceMap.put("[/73]", MResource.getIdByName(context, "drawable", "imcc_f062"));
		
		
		// Indices 79 to 86; "[/63]" on the next line is index 80, the start of page 4.
		mFaceMap.put("[/62]", MResource.getIdByName(context, "drawable", "imcc_f007"));
		mFaceMap.put("[/63]", MResource.getIdByName(context, "drawable", "imcc_f008"));
		mFaceMap.put("[/74]", MResource.getIdByName(context, "drawable", "imcc_f015"));
		mFaceMap.put("[/70]", MResource.getIdByName(context, "drawable", "imcc_f016"));
		mFaceMap.put("[/55]", MResource.getIdByName(context, "drawable", "imcc_f017"));
		mFaceMap.put("[/66]", MResource.getIdByName(context, "drawable", "imcc_f028"));
		mFaceMap.put("[/58]", MResource.getIdByName(context, "drawable", "imcc_f092"));
		mFaceMap.put("[/59]", MResource.getIdByName(context, "drawable", "imcc_f093"));
		
		// Index 87.
		mFaceMap.put("[/93]", MResource.getIdByName(context, "drawable", "imcc_f071"));
		
		// Index 88.
		mFaceMap.put("[/99]", MResource.getIdByName(context, "drawable", "imcc_f079"));
		
		// Indices 89 to 91.
		mFaceMap.put("[/92]", MResource.getIdByName(context, "drawable", "imcc_f095"));
		mFaceMap.put("[/90]", MResource.getIdByName(context, "drawable", "imcc_f038"));
		mFaceMap.put("[/91]", MResource.getIdByName(context, "drawable", "imcc_f047"));
		
		// Indices 92 to 95.
		mFaceMap.put("[/94]", MResource.getIdByName(context, "drawable", "imcc_f096"));
		mFaceMap.put("[/95]", MResource.getIdByName(context, "drawable", "imcc_f097"));
		mFaceMap.put("[/98]", MResource.getIdByName(context, "drawable", "imcc_f098"));
		mFaceMap.put("[/97]", MResource.getIdByName(context, "drawable", "imcc_f099"));
		
		// Indices 96 to 99. These close page 4, so the last page is exactly full; anything added
		// after them would need a sixth page.
		mFaceMap.put("[/104]", MResource.getIdByName(context, "drawable", "imcc_f105"));
		mFaceMap.put("[/100]", MResource.getIdByName(context, "drawable", "imcc_f101"));
		mFaceMap.put("[/102]", MResource.getIdByName(context, "drawable", "imcc_f103"));
		mFaceMap.put("[/103]", MResource.getIdByName(context, "drawable", "imcc_f104"));
	}
}
