/*
 * Holds one building placement rule: a type name, a count, a size, flags for farm, roadside and
 * dense placement, an untyped restriction object and a distance, all set once by the constructor.
 */
package com.obvibex.mapgen;

public class BuildingSetting {
		String type;
		int count;
		int size;
		boolean isFarm;
		boolean onRoad;
		boolean isDense;
		Object restriction;
		int distance;

		public BuildingSetting(String name, int buildingNumber, int buildingSize, 
				              boolean bisFarm, boolean bonRoad, boolean bisDense,
				              Object buildingItem, int buildingDistance) {
			type = name;
			count = buildingNumber;
			size = buildingSize;
			isFarm = bisFarm;
			onRoad = bonRoad;
			isDense = bisDense;
			restriction = buildingItem;
			distance = buildingDistance;
		}
		
}
