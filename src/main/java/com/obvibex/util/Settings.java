/*
 * Enumerates hex-border drawing options, each carrying a display label that toString returns.
 */
package com.obvibex.util;

public enum Settings 
{
  HEX_BORDERS_TOP_ALL("Hex Borders Above All Objects"),
  HEX_BORDERS_ABOVE_TERRAIN_ONLY("Hex Borders Above Terrain");
  
  String tostring;
  
  Settings(String tostr)
  {
	  tostring=tostr;
  }
  
  @Override
  public String toString(){
	  return tostring;
  }
}
