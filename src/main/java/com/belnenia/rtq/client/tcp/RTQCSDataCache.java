/*
 * Caches responses in a tree of nested HashMaps whose path is the colon-separated key
 * "table:key1:key2:key3", with each response's field map stored as the leaf. cache() asks the key
 * parser for the paths of a response and merges its fields into the leaf at each path; getCache()
 * asks for the paths of a request, walks to the node each one reaches and rebuilds a response from
 * every leaf below it. A path shorter than four segments therefore returns every response cached
 * under that prefix.
 */
package com.belnenia.rtq.client.tcp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * <P>A data cache class designated for using RTQCSRequest and RTQCSResponse class.</P>
 * <P>The data cache is organised in tree structure.</P>
 * <P>To get the data from cache, please use getCache(Object obj) method.  Obj is the String type RTQCSRequest request, the RTQCSRequest object or the RTQCSResponse. A list of the matching RTQCSResponse objects is returned; it is empty when nothing is cached.</P>
 * <P>To store the data to cache, please use cache(Object obj) method with an RTQCSResponse object.</P>
 */
public class RTQCSDataCache implements RTQDataCache {
	/**
	 * getCache and cache cast the parser result to String[] and read its length, so any parser set
	 * here must return a non-null String[] for every object passed in.
	 */
	private RTQDataCacheKeyParser	keyParser	= null;
	private Map						hash		= createMap(31);

	public RTQCSDataCache() {
		keyParser = new RTQCSDataCacheKeyParser();
	}

	public RTQDataCacheKeyParser getKeyParser() {
		return keyParser;
	}

	public void setKeyParser(RTQDataCacheKeyParser keyParser) {
		this.keyParser = keyParser;
	}

	public Object getCache(Object obj) {
		String[] cacheKey = (String[]) keyParser.converToCacheKey(obj);
		List result = new ArrayList(11);
		Object cachedBranch = null;
		for (int i = 0; i < cacheKey.length; i++) {
			cachedBranch = getCacheData(hash, cacheKey[i]);
			if (cachedBranch != null) {
				// Each path adds its results independently, so overlapping paths such as "T:A" and
				// "T:A:B" return the same response more than once.
				result.addAll(fromBranchToResponse(cacheKey[i], cachedBranch));
			}
		}

		return result;
	}

	public void cache(Object obj) {

		String[] cacheKey = (String[]) keyParser.converToCacheKey(obj);
		for (int i = 0; i < cacheKey.length; i++) {
			setCacheData(hash, cacheKey[i], obj);
		}
	}

	public String toString() {
		return hash.toString();
	}

	/**
	 * Consumes one segment per recursion level, creating missing inner maps on the way; when no
	 * ':' remains, the last segment names the leaf field map that is created or merged.
	 */
	private void setCacheData(Map root, String key, Object data) {
		if (key.indexOf(':') < 0) {
			RTQCSResponse csRes = (RTQCSResponse) data;
			Map leafMap = (Map) root.get(key);
			Map freshDataMap = csRes.getMappedResponse();
			Iterator freshDataKeyIter = freshDataMap.keySet().iterator();
			Object freshDataFieldVal = null;
			Object leafKey = null;
			Object leaf = null;

			if (leafMap == null) {
				// The first response for a path becomes the leaf as is; later responses are merged
				// field by field below.
				root.put(key, csRes.getMappedResponse());
			}
			else {
				while (freshDataKeyIter.hasNext()) {
					leafKey = freshDataKeyIter.next();
					freshDataFieldVal = freshDataMap.get(leafKey);
					leaf = leafMap.get(leafKey);
					if (leaf == null) {
						leafMap.put(leafKey, freshDataFieldVal);
						continue;
					}
					// An existing string is replaced by the fresh value; if the fresh value is a
					// list the old string is first put at its head, e.g. "1" and [2,3] become
					// [1,2,3].
					if (leaf instanceof String) {
						if (freshDataFieldVal instanceof List) {
							((List) freshDataFieldVal).add(0, leaf);
						}
						leafMap.put(leafKey, freshDataFieldVal);
						continue;
					}
					// An existing list grows: a fresh list is appended and a fresh string is added
					// at the end; any other existing value type is kept and the fresh value
					// dropped.
					if (leaf instanceof List) {
						if (freshDataFieldVal instanceof List) {
							((List) leaf).addAll((List) freshDataFieldVal);
						}
						else if (freshDataFieldVal instanceof String) {
							((List) leaf).add(freshDataFieldVal);
						}
					}

				}
			}
			return;
		}

		int firstDelimPosition = 0;
		String nextNodeKey = key.substring(0, firstDelimPosition = key.indexOf(':'));
		String tailKey = key.substring(firstDelimPosition + 1);
		Map nextNode = null;

		if ((nextNode = (Map) root.get(nextNodeKey)) == null) {
			nextNode = createMap(3);
			root.put(nextNodeKey, nextNode);
		}
		setCacheData(nextNode, tailKey, data);
	}

	/**
	 * Returns whatever sits at the path, an inner map or a leaf field map, or null as soon as any
	 * segment is missing.
	 */
	private Object getCacheData(Map root, String key) {
		if (key.indexOf(':') < 0) {
			return root.get(key);
		}

		int firstDelimPosition = 0;
		String nextNodeKey = key.substring(0, firstDelimPosition = key.indexOf(':'));
		String tailKey = key.substring(firstDelimPosition + 1);
		Map nextNode = (Map) root.get(nextNodeKey);
		if (nextNode == null) {
			return null;
		}
		else {
			return getCacheData(nextNode, tailKey);
		}
	}

	/**
	 * Paths under four segments are expanded through every child map, appending the child key to
	 * the path; at four segments the branch is a leaf field map and becomes one response whose
	 * TABLE and KEY1 to KEY3 headers come from the path.
	 */
	private List fromBranchToResponse(String path, Object branch) {

		// The key parser writes blank KEY2 and KEY3 as a single space, so cached paths have no
		// empty segment; "T:A::" would split into only two parts because split drops trailing
		// empty strings.
		String[] pathHierarchyArr = path.split(String.valueOf(':'));
		List responseList = new LinkedList();
		RTQCSResponse csRes = null;

		if (pathHierarchyArr.length < 4) {
			Iterator subNodeKeys = ((Map) branch).keySet().iterator();
			Object subNodeKey = null;
			while (subNodeKeys.hasNext()) {
				responseList.addAll(fromBranchToResponse(path + ':'
						+ (subNodeKey = subNodeKeys.next()), ((Map) branch).get(subNodeKey)));
			}
		}
		else {
			csRes = new RTQCSResponse();
			csRes.setHeaderField("TABLE", pathHierarchyArr[0]);
			csRes.setHeaderField("KEY1", pathHierarchyArr[1]);
			csRes.setHeaderField("KEY2", pathHierarchyArr[2]);
			csRes.setHeaderField("KEY3", pathHierarchyArr[3]);
			csRes.setMappedResponse((Map) branch);
			responseList.add(csRes);
		}
		return responseList;
	}

	private Map createMap(int size) {
		return new HashMap(size);
	}

}
