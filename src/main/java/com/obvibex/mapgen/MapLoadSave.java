package com.obvibex.mapgen;

import com.obvibex.mapgen.model.LineSetting;
import com.obvibex.mapgen.model.MapItemSetting;
import com.obvibex.mapgen.model.Note;
import com.obvibex.mapgen.model.TextSetting;
import com.obvibex.mapgen.terrain.Hex;
import com.obvibex.util.GenericFileFilter;

import java.awt.Color;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Saves a MapData in the UTF-16 text format that FileLoader reads, and loads a map through
 * FileLoader's parser.
 */
public class MapLoadSave {

	/**
	 * Save (useKnownFile true) writes to the file the map came from; Save As, or a map that has
	 * no file yet, asks for one: a .dgo file for a square grid, a .hxm file otherwise. The map key,
	 * grid numbers and icosahedral template of the editor's panel mp are written with it.
	 */
	public static void save(MapData data, boolean useKnownFile, MapPanel mp) {
		File file = null;
		if (useKnownFile && data.getFilename() != null)
			file = new File(data.getFilename());
		if (file == null) {
			GenericFileFilter ff = data.isSquareGrid() ? new GenericFileFilter("dgo", "Dungeonographer files")
					: new GenericFileFilter("hxm", "Hexographer files");
			JFileChooser fc = new JFileChooser(Ographer.lastUsedDirectory);
			fc.setAcceptAllFileFilterUsed(false);
			fc.setFileFilter(ff);
			fc.setSelectedFile(new File("mymap." + ff.getExtension()));
			if (fc.showSaveDialog(null) != JFileChooser.APPROVE_OPTION)
				return;
			file = fc.getSelectedFile();
			// The extension is added before the existence check, so the overwrite question is
			// about the file that will really be written.
			if (!file.getName().endsWith("." + ff.getExtension()))
				file = new File(file.getPath() + "." + ff.getExtension());
			// Only a file picked in the chooser is checked before overwriting; Save onto the map's
			// own file writes over it without asking. Any answer but Yes, closing the dialog
			// included, cancels the save.
			if (file.exists() && JOptionPane.showConfirmDialog(null, "The file exists. Overwrite it?\n" + file.getName(),
					"Overwrite File?", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
				return;
		}
		try {
			write(data, mp, file);
			// The file name and folder are recorded only after write returns. A failed save keeps
			// the map's previous file, or none, and a map that had none is asked for one again on
			// the next Save.
			data.setFilename(file.getPath());
			Ographer.lastUsedDirectory = file.getParentFile();
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(null, "There was an error while saving your map.\n\n" + ex.getMessage(),
					"Error saving map", JOptionPane.ERROR_MESSAGE);
			ex.printStackTrace();
		}
	}

	/**
	 * Asks for a map file and reads it. Returns null when the chooser is cancelled or the file
	 * cannot be read (after the loader's error message).
	 */
	public static MapData loadFile() {
		JFileChooser fc = new JFileChooser(Ographer.lastUsedDirectory);
		fc.setAcceptAllFileFilterUsed(false);
		fc.setFileFilter(new GenericFileFilter("hxm", "Hexographer files"));
		if (fc.showOpenDialog(null) != JFileChooser.APPROVE_OPTION)
			return null;
		try {
			return new FileLoader(null, fc.getSelectedFile()).readMap();
		} catch (Exception ex) {
			FileLoader.showLoadError(ex);
			return null;
		}
	}

	/**
	 * Writes the header (size, hex size, upload id, true rows or columns as the editor shows them,
	 * icosahedral while its template is on), the show/hide line while grid numbers are on, the
	 * line and text styles, the map key, the hex numbering, one line per hex, then the lines, shapes, texts,
	 * symbols, map items, notes and the images of custom map items.
	 */
	static void write(MapData data, MapPanel mp, File file) throws IOException {
		MapKeyFrame key = mp.mapKeyFrame;
		// The whole file is built in memory, images included, before the file is opened at the
		// end. An exception while formatting or encoding therefore leaves any existing file on
		// disk untouched.
		StringBuilder s = new StringBuilder();
		// For example, a 40 by 30 map of 80x60 hexes begins 40,30,80x60,id: and the upload id,
		// then the rows token and the program name after a space.
		s.append(data.getNumHexesWide()).append(',').append(data.getNumHexesHigh()).append(',')
				.append(data.getHexWidth()).append('x').append(data.getHexHeight()).append(",id:").append(data.getUploadId());
		// The loader reads icosahedral only right after the rows token.
		s.append(Hex.MAP_MODE == Hex.MODE.HORIZONTAL ? ",truerows" : ",truecolumns");
		if (mp instanceof HexMapPanel && ((HexMapPanel) mp).icosahedralMI.isSelected())
			s.append(",icosahedral");
		s.append(data.isSquareGrid() ? " Dungeonographer\n" : " Hexographer\n");
		if (mp.showHidePanel.isNumberHexes())
			s.append("show/hide\tshow:hex_numbers\n");

		for (LineSetting ls : LineSetting.LINE_SETTINGS.values())
			s.append("line_template\t").append(ls.getName()).append("\tstyle:").append(ls.getStyle())
					.append('\t').append(ls.getColor().getRGB()).append('\t').append(ls.getWidth()).append('\n');
		for (TextSetting ts : TextSetting.TEXT_SETTINGS.values())
			s.append("text_template\t").append(ts.getName()).append('\t').append(ts.getFontFace()).append('\t')
					.append(ts.getSize()).append('\t').append(ts.getStyle()).append('\t').append(ts.getColor().getRGB())
					.append('\t').append(ts.getOutlineSize()).append('\t').append(ts.getOutlineColor().getRGB()).append('\n');

		// Without a map key frame the whole block, end-map-key included, is left out.
		if (key != null) {
			s.append("map-key\t").append(key.keyPosition).append("\ntitle\t").append(key.titleFontFace).append('\t')
					.append(key.titleFontColor.getRGB()).append('\t').append(key.titleFontStyle).append('\t').append(key.titleFontSize)
					.append('\t').append(key.titleText).append("\nscale\t").append(key.scaleFontFace).append('\t')
					.append(key.scaleFontColor.getRGB()).append('\t').append(key.scaleFontStyle).append('\t').append(key.scaleFontSize)
					.append('\t').append(key.scaleText).append("\nitem-font\t").append(key.itemFontFace).append('\t')
					.append(key.itemFontColor.getRGB()).append('\t').append(key.itemFontStyle).append('\t').append(key.itemFontSize).append('\n');
			// Absent values are written as "null"; empty line tags as a blank, as for lines.
			for (MapKeyEntry e : key.entries.values())
				s.append("entry\t").append(e.key).append('\t').append(e.type).append('\t').append(e.order).append('\t')
						.append(rgb(e.color)).append('\t').append(e.label).append('\t')
						.append(e.lineType == null || !e.lineType.isEmpty() ? e.lineType : " ").append('\t').append(rgb(e.lineColor))
						.append('\t').append(e.lineWidth).append('\t').append(e.lineStyle == null ? "null" : e.lineStyle.name())
						.append('\t').append(e.lineIsSnapToVertex).append('\n');
			s.append("end-map-key\n");
		}

		HexNumberSettings hns = data.getHexNumberSettings();
		if (hns != null) {
			s.append("hexes\t").append(hns.getHexNumberFontFace()).append('\t').append(hns.getHexNumberFontSize())
					.append('\t').append(hns.getHexNumberFontStyle()).append('\t').append(hns.getHexNumberFontColor().getRGB())
					.append('\t').append(hns.getHexNumberOrder()).append('\t').append(hns.getHexNumberTopBottom())
					.append('\t').append(hns.getHexNumberXStart());
			// Empty fields vanish between tabs, so without a separator the older form is written.
			if (!hns.getHexNumberSeparator().isEmpty())
				s.append('\t').append(hns.getHexNumberSeparator());
			s.append('\t').append(hns.getHexNumberYStart());
			if (!hns.getHexNumberSeparator().isEmpty())
				s.append('\t').append(hns.getPrePadOption());
			s.append('\n');
		}

		// Hexes carry no coordinates; their place is given by order alone, outer array by outer
		// array. Each hex is one line, with a tab and icy added for an icy hex.
		for (Hex[] column : data.getTerrain())
			for (Hex hex : column)
				s.append(hex.getType()).append(hex.isIcy() ? "\ticy\n" : "\n");

		for (Line l : data.getLinesx()) {
			// Empty fields vanish between tabs, so no tags are written as a blank.
			String tags = l.getTags() == null || l.getTags().isEmpty() ? " " : l.getTags();
			s.append("line\t").append(tags).append("\tcreationstyle:").append(l.getCreationStyle());
			if (l.getTexture() != null)
				s.append("\ttexture:").append(l.getTexture());
			s.append("\tstyle:").append(l.getStyle()).append("\thashinvert:").append(l.isHashInverted())
					.append('\t').append(l.getColor().getRGB()).append('\t').append(l.getWidth());
			appendPoints(s, l.getPoints());
		}
		for (Contour c : data.getContoursx()) {
			s.append("contour\ttype:").append(c.getType()).append('\t').append(paint(c.getFill())).append('\t')
					.append(paint(c.getBorder())).append("\tcreationstyle:").append(c.creationStyle).append("\tlayer:")
					.append(c.layer).append("\troomorcorr:").append(c.isRoomOrCorridor).append("\tsnap:").append(c.isSnap())
					.append('\t').append(c.getOpacity()).append('\t').append(c.getWidth()).append('\t').append(c.getStartangle())
					.append('\t').append(c.getEndangle()).append('\t').append(c.getClosure());
			appendPoints(s, c.getPoints());
		}
		for (Text t : data.getTextsx()) {
			// Texts mark missing or blank tags with n/a, not with the blank used for lines.
			String tags = t.getTags() == null || t.getTags().trim().isEmpty() ? "n/a" : t.getTags();
			s.append("text\t").append(tags).append('\t').append(t.getFontSize()).append('\t').append(t.getFontStyle())
					.append('\t').append(t.getColor().getRGB()).append("\trotation:").append(t.getRotation());
			if (t.getOutlineColor() != null)
				s.append("\toutlinecolor:").append(t.getOutlineColor().getRGB());
			// The font name and the text each go on their own continuation line, which starts with
			// a tab.
			s.append("\toutlinesize:").append(t.getOutlineSize()).append('\t').append(t.getX()).append('\t').append(t.getY())
					.append("\n\t").append(t.getFontName()).append("\n\t").append(t.getText()).append('\n');
		}
		// Symbols are keyed by their point in map units. A map with no symbol map writes no symbol
		// lines.
		if (data.getSymbolMap() != null)
			for (Map.Entry<Point, SimpleSymbol> e : data.getSymbolMap().entrySet())
				s.append("symbol\t").append(e.getValue().getType()).append('\t').append(e.getKey().x).append('\t')
						.append(e.getKey().y).append('\t').append(e.getValue().getColor().getRGB()).append('\t')
						.append(e.getValue().isGmonly()).append('\n');
		for (MapItem mi : data.getMapItemsx()) {
			s.append("mapitem\tshape:").append(mi.getShape()).append("\tlocationx:").append(mi.getLocation().x)
					.append("\tlocationy:").append(mi.getLocation().y).append("\toutlinecolor:").append(mi.getOutlineColor().getRGB())
					.append("\tfillcolor:").append(mi.getFillColor().getRGB()).append("\trotation:").append(mi.getRotation())
					.append("\twidth:").append(mi.getWidth()).append("\theight:").append(mi.getHeight())
					.append("\tgmonly:").append(mi.isGmOnly()).append("\tlabel:").append(mi.getLabel() == null ? "" : mi.getLabel());
			if (mi.getLabelTextColor() != null)
				s.append("\tlabeltextcolor:").append(mi.getLabelTextColor().getRGB());
			if (mi.getLabelBGColor() != null)
				s.append("\tlabelbgcolor:").append(mi.getLabelBGColor().getRGB());
			s.append('\n');
		}

		// Notes filed under a hex point; the format has no place for other keys.
		for (Map.Entry<Object, Note> e : data.getNotesMap().entrySet())
			if (e.getKey() instanceof Point) {
				Point p = (Point) e.getKey();
				// The Begin marker carries the hex point after Note, tab separated, for example
				// "Begin Note\t3\t4" for a note at 3,4. The End marker names only Note.
				appendNote(s, "Note\t" + p.x + "\t" + p.y, "Note", e.getValue());
			}
		appendNotes(s, "PreNote", data.getPreNotesMap());
		appendNotes(s, "PostNote", data.getPostNotesMap());

		// Only custom map items carry images in the file. Each of an item's two images is written
		// only when it exists.
		for (MapItemSetting mis : MapItem.mapItems.values())
			if (mis.isCustom()) {
				if (mis.getImage() != null)
					appendImage(s, "CustomMapItem", mis.getKey(), mis.getImage());
				if (mis.getSimpleImage() != null)
					appendImage(s, "CustomSimpleMapItem", mis.getKey(), mis.getSimpleImage());
			}

		// The writer puts the byte order mark first, as the reader's UTF-16 decoding expects.
		Writer w = new OutputStreamWriter(new FileOutputStream(file), "UTF-16");
		try {
			w.write(s.toString());
		} finally {
			w.close();
		}
	}

	/**
	 * Each point follows as a tab and x,y, and the record always ends with a newline, even with no
	 * points. For example, (10,20) and (30,40) give \t10,20\t30,40.
	 */
	private static void appendPoints(StringBuilder s, List<Point> points) {
		for (Point p : points)
			s.append('\t').append(p.x).append(',').append(p.y);
		s.append('\n');
	}

	/** A shape's fill or border: color:N for a color, the texture name, or "null" for none. */
	private static String paint(Object o) {
		return o instanceof Color ? "color:" + ((Color) o).getRGB() : String.valueOf(o);
	}

	private static String rgb(Color c) {
		// A missing colour is written as null, the same word paint writes for a missing fill or
		// border.
		return c == null ? "null" : String.valueOf(c.getRGB());
	}

	private static void appendNotes(StringBuilder s, String kind, List<Note> notes) {
		if (notes != null)
			for (Note n : notes)
				appendNote(s, kind, kind, n);
	}

	/**
	 * The title is always written, and a null title comes out as null. The link line and the
	 * description are written only when present.
	 */
	private static void appendNote(StringBuilder s, String begin, String kind, Note n) {
		s.append("~~~~~~~~*&Begin ").append(begin).append('\n');
		if (n.getLink() != null)
			s.append("**link:").append(n.getLink()).append('\n');
		s.append(n.getTitle()).append('\n');
		if (n.getDescription() != null)
			s.append(text(n.getDescription())).append('\n');
		s.append("~~~~~~~~*&End ").append(kind).append('\n');
	}

	/**
	 * A note's text. A description kept as tabs (a generated city note), each a text or the lines
	 * of a table, is written tab after tab, as the format has one text. NoteFrame shows a text read
	 * back as its Description tab.
	 */
	private static String text(Object desc) {
		if (!(desc instanceof Map))
			return String.valueOf(desc);
		StringBuilder t = new StringBuilder();
		for (Object tab : ((Map<?, ?>) desc).values())
			t.append(t.length() > 0 ? "\n" : "").append(tab instanceof List ? String.join("\n", (List<String>) tab) : String.valueOf(tab));
		return t.toString();
	}

	/** An image block: the PNG bytes as one serialized byte array, GZIP compressed, in Base64. */
	private static void appendImage(StringBuilder s, String kind, String name, BufferedImage image) throws IOException {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		ByteArrayOutputStream gz = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(new GZIPOutputStream(gz));
		oos.writeObject(png.toByteArray());
		// Closing finishes the GZIP stream and writes its trailer. gz must not be read before
		// this, or the compressed data would be cut short.
		oos.close();
		s.append("~~~~~~~~*&Begin ").append(kind).append('\t').append(name).append('\n');
		// The MIME encoder breaks the Base64 text into lines of at most 76 characters, separated
		// by \r\n. One image therefore spans many lines between its Begin and End markers.
		s.append(Base64.getMimeEncoder().encodeToString(gz.toByteArray())).append('\n');
		s.append("~~~~~~~~*&End ").append(kind).append('\n');
	}
}
