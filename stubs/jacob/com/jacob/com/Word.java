/*
 * Stand-in for JACOB + Microsoft Word COM automation (stubs/jacob), working on .docx files through
 * Apache POI. Word is not installed on these machines; this holds only what uWordUtil uses.
 *
 * Word: the Word objects reached through Dispatch, and only the members uWordUtil calls on them:
 *   Application  Documents, Selection, WordBasic, Quit; put Visible
 *   Documents    Open(FileName)                       a .docx read into memory through POI (XWPF)
 *   Document     Bookmarks, Application, Close(SaveChanges)
 *   Bookmarks    Item(Name)                            a w:bookmarkStart in a paragraph of the body
 *                                                      or of a table cell (nested tables too)
 *   Bookmark     Range
 *   Range        Text (read and write)                 a bookmark's range, or a whole cell's
 *   Selection    Goto(-1, Which, Count, Name), Range, Cells
 *   Cells        Split(NumRows, 1, MergeBeforeSplit), Count, Item(Index)
 *   Cell         Range
 *   WordBasic    FileSaveAs(Name)                      writes the active document as .docx
 * Member names are matched ignoring case, as COM does. Anything else fails with a message saying
 * what the stand-in does not do.
 *
 * Where it differs from Word: a bookmark range must start and end in the same paragraph; line
 * breaks written to Text become line breaks (w:br) in the paragraph rather than new paragraphs, and
 * read back as "\n"; a written bookmark range keeps its bookmark around the new text; a cell's Text
 * has no end-of-cell mark. Splitting a cell into N rows adds N-1 table rows below it and merges the
 * row's other cells vertically across them (w:vMerge), so the rest of the table looks unchanged.
 */
package com.jacob.com;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.xml.namespace.QName;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.impl.xb.xmlschema.SpaceAttribute;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBookmark;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTMarkupRange;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTP;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTR;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTRPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTRow;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTc;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTcPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTText;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STMerge;

final class Word {

	static final String W = "http://schemas.openxmlformats.org/wordprocessingml/2006/main";
	private static final String XPATH_NS = "declare namespace w='" + W + "' ";

	/** Word's GoTo "What" code for a bookmark. */
	static final int GO_TO_BOOKMARK = -1;

	private Word() {
	}

	static Obj create(String progId) {
		if ("Word.Application".equalsIgnoreCase(progId)) {
			return new Application();
		}
		throw new IllegalArgumentException("no automation server is registered as " + progId
				+ " (the stand-in knows Word.Application only)");
	}

	/** A Word object: its members are read or called by name, and its properties written. */
	abstract static class Obj {

		abstract String type();

		Object invoke(String member, Object[] args) {
			throw unknown(member);
		}

		void put(String member, Object value) {
			throw new UnsupportedOperationException(type() + "." + member + " cannot be written in the stand-in");
		}

		final RuntimeException unknown(String member) {
			return new UnsupportedOperationException(type() + "." + member + " is not in the stand-in");
		}

		final void arity(String member, Object[] args, int min, int max) {
			if (args.length < min || args.length > max) {
				throw new IllegalArgumentException(type() + "." + member + " takes "
						+ (min == max ? "" + min : min + " to " + max) + " argument(s) in the stand-in, not " + args.length);
			}
		}
	}

	// ---------------------------------------------------------------- application and documents

	static final class Application extends Obj {
		final Documents documents = new Documents(this);
		private final WordBasic wordBasic = new WordBasic(this);
		private boolean visible; // kept as set; the stand-in has no window to show
		private boolean quit;

		@Override
		String type() {
			return "Application";
		}

		void alive() {
			if (quit) {
				throw new IllegalStateException("Word has quit; its objects are no longer connected");
			}
		}

		@Override
		Object invoke(String member, Object[] args) {
			alive();
			switch (member.toLowerCase(Locale.ROOT)) {
			case "documents":
				arity(member, args, 0, 0);
				return documents;
			case "selection":
				arity(member, args, 0, 0);
				return documents.active(member).selection;
			case "wordbasic":
				arity(member, args, 0, 0);
				return wordBasic;
			case "quit":
				arity(member, args, 0, 0);
				documents.closeAll();
				quit = true;
				return null;
			default:
				throw unknown(member);
			}
		}

		@Override
		void put(String member, Object value) {
			alive();
			if ("visible".equalsIgnoreCase(member)) {
				visible = bool(value);
				return;
			}
			super.put(member, value);
		}
	}

	static final class Documents extends Obj {
		final Application app;
		private final List<Document> open = new ArrayList<Document>();

		Documents(Application app) {
			this.app = app;
		}

		@Override
		String type() {
			return "Documents";
		}

		@Override
		Object invoke(String member, Object[] args) {
			app.alive();
			if ("open".equalsIgnoreCase(member)) {
				arity(member, args, 1, 1);
				return open(text(args[0]));
			}
			throw unknown(member);
		}

		private Document open(String filename) {
			File file = new File(filename);
			XWPFDocument xwpf;
			try (InputStream in = new FileInputStream(file)) {
				xwpf = new XWPFDocument(in);
			} catch (IOException | RuntimeException e) {
				throw new IllegalArgumentException("cannot open " + filename
						+ " (the stand-in reads .docx documents only): " + e.getMessage(), e);
			}
			Document doc = new Document(this, file, xwpf);
			open.add(doc);
			return doc;
		}

		/** The active document: the last one opened that is still open. */
		Document active(String member) {
			if (open.isEmpty()) {
				throw new IllegalStateException(member + " is not available because no document is open");
			}
			return open.get(open.size() - 1);
		}

		void closed(Document doc) {
			open.remove(doc);
		}

		void closeAll() {
			for (Document doc : new ArrayList<Document>(open)) {
				doc.close(false);
			}
		}
	}

	static final class Document extends Obj {
		final Documents documents;
		final XWPFDocument xwpf;
		final Selection selection = new Selection(this);
		private final Bookmarks bookmarks = new Bookmarks(this);
		private File file;
		private boolean closed;

		Document(Documents documents, File file, XWPFDocument xwpf) {
			this.documents = documents;
			this.file = file;
			this.xwpf = xwpf;
		}

		@Override
		String type() {
			return "Document";
		}

		void alive() {
			documents.app.alive();
			if (closed) {
				throw new IllegalStateException("the document " + file + " is closed");
			}
		}

		@Override
		Object invoke(String member, Object[] args) {
			alive();
			switch (member.toLowerCase(Locale.ROOT)) {
			case "bookmarks":
				arity(member, args, 0, 0);
				return bookmarks;
			case "application":
				arity(member, args, 0, 0);
				return documents.app;
			case "close":
				arity(member, args, 0, 1);
				close(args.length == 1 && bool(args[0]));
				return null;
			default:
				throw unknown(member);
			}
		}

		/** Writes the document as .docx to target, which becomes its file. */
		void saveAs(File target) {
			try (OutputStream out = new FileOutputStream(target)) {
				xwpf.write(out);
			} catch (IOException e) {
				throw new IllegalStateException("cannot save " + target + ": " + e.getMessage(), e);
			}
			file = target;
		}

		/** Closes the document, saving it to its file first when save is true. */
		void close(boolean save) {
			if (save) {
				saveAs(file);
			}
			xwpf.getPackage().revert();
			closed = true;
			documents.closed(this);
		}
	}

	static final class WordBasic extends Obj {
		private final Application app;

		WordBasic(Application app) {
			this.app = app;
		}

		@Override
		String type() {
			return "WordBasic";
		}

		@Override
		Object invoke(String member, Object[] args) {
			app.alive();
			if ("filesaveas".equalsIgnoreCase(member)) {
				arity(member, args, 1, 1);
				app.documents.active(member).saveAs(new File(text(args[0])));
				return null;
			}
			throw unknown(member);
		}
	}

	// ---------------------------------------------------------------- bookmarks and ranges

	static final class Bookmarks extends Obj {
		private final Document doc;

		Bookmarks(Document doc) {
			this.doc = doc;
		}

		@Override
		String type() {
			return "Bookmarks";
		}

		@Override
		Object invoke(String member, Object[] args) {
			doc.alive();
			if ("item".equalsIgnoreCase(member)) {
				arity(member, args, 1, 1);
				return new Bookmark(doc, find(text(args[0])));
			}
			throw unknown(member);
		}

		/** The start of the bookmark named name (ignoring case, as Word does), in document order. */
		CTBookmark find(String name) {
			for (XmlObject o : doc.xwpf.getDocument().getBody().selectPath(XPATH_NS + ".//w:bookmarkStart")) {
				CTBookmark start = (CTBookmark) o;
				if (name.equalsIgnoreCase(start.getName())) {
					return start;
				}
			}
			throw new IllegalArgumentException("The requested member of the collection does not exist: no bookmark "
					+ name + " in the document");
		}
	}

	static final class Bookmark extends Obj {
		private final Document doc;
		private final CTBookmark start;

		Bookmark(Document doc, CTBookmark start) {
			this.doc = doc;
			this.start = start;
		}

		@Override
		String type() {
			return "Bookmark";
		}

		@Override
		Object invoke(String member, Object[] args) {
			doc.alive();
			if ("range".equalsIgnoreCase(member)) {
				arity(member, args, 0, 0);
				return new BookmarkRange(doc, start);
			}
			throw unknown(member);
		}
	}

	abstract static class Range extends Obj {
		final Document doc;

		Range(Document doc) {
			this.doc = doc;
		}

		@Override
		String type() {
			return "Range";
		}

		abstract String getText();

		abstract void setText(String text);

		@Override
		Object invoke(String member, Object[] args) {
			doc.alive();
			if ("text".equalsIgnoreCase(member)) {
				arity(member, args, 0, 0);
				return getText();
			}
			throw unknown(member);
		}

		@Override
		void put(String member, Object value) {
			doc.alive();
			if ("text".equalsIgnoreCase(member)) {
				setText(value == null ? "" : text(value));
				return;
			}
			super.put(member, value);
		}
	}

	/** The text between a bookmark's start and its end, both in one paragraph. */
	static final class BookmarkRange extends Range {
		private final CTBookmark start;

		BookmarkRange(Document doc, CTBookmark start) {
			super(doc);
			this.start = start;
		}

		/** The paragraph holding the bookmark, or null when it starts outside a paragraph. */
		CTP paragraph() {
			XmlObject parent = parent(start);
			return parent instanceof CTP ? (CTP) parent : null;
		}

		/** The end marker followed by the paragraph's children between the start and the end. */
		private List<XmlObject> span() {
			CTP p = paragraph();
			if (p == null) {
				throw new UnsupportedOperationException("bookmark " + start.getName()
						+ " does not start inside a paragraph; the stand-in handles bookmarks within one paragraph");
			}
			List<XmlObject> span = new ArrayList<XmlObject>();
			boolean inside = false;
			try (XmlCursor c = p.newCursor()) {
				if (c.toFirstChild()) {
					do {
						XmlObject o = c.getObject();
						if (!inside) {
							inside = same(o, start);
						} else if (is(c, "bookmarkEnd") && start.getId().equals(((CTMarkupRange) o).getId())) {
							span.add(0, o);
							return span;
						} else {
							span.add(o);
						}
					} while (c.toNextSibling());
				}
			}
			throw new UnsupportedOperationException("bookmark " + start.getName()
					+ " does not end in the paragraph it starts in; the stand-in handles bookmarks within one paragraph");
		}

		@Override
		String getText() {
			List<XmlObject> span = span();
			StringBuilder text = new StringBuilder();
			for (XmlObject o : span.subList(1, span.size())) {
				text.append(textOf(o));
			}
			return text.toString();
		}

		/** Replaces what is between the start and the end with one run, formatted as the first run was. */
		@Override
		void setText(String text) {
			List<XmlObject> span = span();
			XmlObject end = span.get(0);
			CTRPr rPr = null;
			for (XmlObject o : span.subList(1, span.size())) {
				if (rPr == null) {
					rPr = firstRunProperties(o);
				}
				// Other bookmarks' markers stay, so no bookmark loses its start or its end.
				if (!isMarker(o)) {
					remove(o);
				}
			}
			CTR run = (CTR) insertBefore(end, "r");
			if (rPr != null) {
				run.addNewRPr().set(rPr);
			}
			fill(run, text);
		}

		/** The table cell holding the bookmark's paragraph, or null outside a table. */
		CTTc cell() {
			CTP p = paragraph();
			XmlObject parent = p == null ? null : parent(p);
			return parent instanceof CTTc ? (CTTc) parent : null;
		}
	}

	/** The whole content of a table cell. */
	static final class CellRange extends Range {
		private final CTTc tc;

		CellRange(Document doc, CTTc tc) {
			super(doc);
			this.tc = tc;
		}

		@Override
		String getText() {
			StringBuilder text = new StringBuilder();
			for (CTP p : tc.getPArray()) {
				if (text.length() > 0) {
					text.append('\r');
				}
				text.append(textOf(p));
			}
			return text.toString();
		}

		/**
		 * Leaves the cell one paragraph (the first, with its paragraph properties) holding one run with
		 * the text, formatted as the cell's first run was.
		 */
		@Override
		void setText(String text) {
			CTRPr rPr = firstRunProperties(tc);
			CTP keep = null;
			List<XmlObject> drop = new ArrayList<XmlObject>();
			try (XmlCursor c = tc.newCursor()) {
				if (c.toFirstChild()) {
					do {
						if (is(c, "tcPr")) {
							continue;
						}
						if (keep == null && is(c, "p")) {
							keep = (CTP) c.getObject();
						} else {
							drop.add(c.getObject());
						}
					} while (c.toNextSibling());
				}
			}
			for (XmlObject o : drop) {
				remove(o);
			}
			if (keep == null) {
				keep = (CTP) append(tc, "p");
			}
			drop.clear();
			try (XmlCursor c = keep.newCursor()) {
				if (c.toFirstChild()) {
					do {
						if (!is(c, "pPr")) {
							drop.add(c.getObject());
						}
					} while (c.toNextSibling());
				}
			}
			for (XmlObject o : drop) {
				remove(o);
			}
			CTR run = (CTR) append(keep, "r");
			if (rPr != null) {
				run.addNewRPr().set(rPr);
			}
			fill(run, text);
		}
	}

	// ---------------------------------------------------------------- selection and cells

	static final class Selection extends Obj {
		private final Document doc;
		private Range range;
		private List<CTTc> cells = Collections.emptyList();

		Selection(Document doc) {
			this.doc = doc;
		}

		@Override
		String type() {
			return "Selection";
		}

		@Override
		Object invoke(String member, Object[] args) {
			doc.alive();
			switch (member.toLowerCase(Locale.ROOT)) {
			case "goto":
				arity(member, args, 4, 4);
				int what = number(args[0]);
				if (what != GO_TO_BOOKMARK) {
					throw new UnsupportedOperationException("Selection.GoTo What=" + what
							+ ": the stand-in goes to bookmarks (What=-1, Name) only");
				}
				BookmarkRange target = new BookmarkRange(doc, doc.bookmarks.find(text(args[3])));
				CTTc cell = target.cell();
				range = target;
				cells = cell == null ? Collections.<CTTc>emptyList() : Collections.singletonList(cell);
				return target;
			case "range":
				arity(member, args, 0, 0);
				if (range == null) {
					throw new IllegalStateException("Selection.Range: the stand-in has no selection before GoTo");
				}
				return range;
			case "cells":
				arity(member, args, 0, 0);
				if (cells.isEmpty()) {
					throw new IllegalStateException("Selection.Cells: the selection is not in a table");
				}
				return new Cells(doc, this, cells);
			default:
				throw unknown(member);
			}
		}

		void select(List<CTTc> cells) {
			this.cells = cells;
		}
	}

	static final class Cells extends Obj {
		private final Document doc;
		private final Selection selection;
		private final List<CTTc> cells;

		Cells(Document doc, Selection selection, List<CTTc> cells) {
			this.doc = doc;
			this.selection = selection;
			this.cells = cells;
		}

		@Override
		String type() {
			return "Cells";
		}

		@Override
		Object invoke(String member, Object[] args) {
			doc.alive();
			switch (member.toLowerCase(Locale.ROOT)) {
			case "count":
				arity(member, args, 0, 0);
				return Integer.valueOf(cells.size());
			case "item":
				arity(member, args, 1, 1);
				int index = number(args[0]);
				if (index < 1 || index > cells.size()) {
					throw new IllegalArgumentException("The requested member of the collection does not exist: cell "
							+ index + " of " + cells.size());
				}
				return new Cell(doc, cells.get(index - 1));
			case "split":
				arity(member, args, 1, 3);
				int rows = number(args[0]);
				int columns = args.length > 1 ? number(args[1]) : 1;
				if (rows < 1) {
					throw new IllegalArgumentException("Cells.Split: NumRows must be at least 1, not " + rows);
				}
				if (columns != 1 || cells.size() != 1) {
					throw new UnsupportedOperationException("Cells.Split: the stand-in splits one cell into rows"
							+ " (NumColumns=1), not " + cells.size() + " cell(s) into " + columns + " column(s)");
				}
				selection.select(splitIntoRows(cells.get(0), rows));
				return null;
			default:
				throw unknown(member);
			}
		}
	}

	static final class Cell extends Obj {
		private final Document doc;
		private final CTTc tc;

		Cell(Document doc, CTTc tc) {
			this.doc = doc;
			this.tc = tc;
		}

		@Override
		String type() {
			return "Cell";
		}

		@Override
		Object invoke(String member, Object[] args) {
			doc.alive();
			if ("range".equalsIgnoreCase(member)) {
				arity(member, args, 0, 0);
				return new CellRange(doc, tc);
			}
			throw unknown(member);
		}
	}

	/**
	 * Splits tc into rows stacked cells: adds rows-1 table rows after tc's row, each with the same
	 * cells; in them tc's column gets a new empty cell (formatted as tc) and every other column
	 * continues a vertical merge started in tc's row. Returns tc and the new cells, top to bottom.
	 */
	static List<CTTc> splitIntoRows(CTTc tc, int rows) {
		XmlObject parent = parent(tc);
		if (!(parent instanceof CTRow)) {
			throw new UnsupportedOperationException("Cells.Split: the cell is not directly in a table row");
		}
		CTRow row = (CTRow) parent;
		CTTc[] rowCells = row.getTcArray();
		CTRPr rPr = firstRunProperties(tc);
		List<CTTc> result = new ArrayList<CTTc>();
		result.add(tc);
		for (CTTc c : rowCells) {
			if (!same(c, tc) && rows > 1) {
				CTTcPr tcPr = c.isSetTcPr() ? c.getTcPr() : c.addNewTcPr();
				if (!tcPr.isSetVMerge()) {
					tcPr.addNewVMerge().setVal(STMerge.RESTART);
				}
			}
		}
		XmlObject previous = row;
		for (int k = 1; k < rows; k++) {
			CTRow added = (CTRow) insertAfter(previous, "tr");
			if (row.isSetTblPrEx()) {
				added.setTblPrEx(row.getTblPrEx());
			}
			if (row.isSetTrPr()) {
				added.setTrPr(row.getTrPr());
			}
			for (CTTc c : rowCells) {
				CTTc cell = added.addNewTc();
				if (c.isSetTcPr()) {
					cell.setTcPr(c.getTcPr());
				}
				CTP p = cell.addNewP();
				if (c.sizeOfPArray() > 0 && c.getPArray(0).isSetPPr()) {
					p.setPPr(c.getPArray(0).getPPr());
				}
				if (same(c, tc)) {
					if (cell.isSetTcPr() && cell.getTcPr().isSetVMerge()) {
						cell.getTcPr().unsetVMerge();
					}
					if (rPr != null) {
						((CTR) append(p, "r")).addNewRPr().set(rPr);
					}
					result.add(cell);
				} else {
					CTTcPr tcPr = cell.isSetTcPr() ? cell.getTcPr() : cell.addNewTcPr();
					(tcPr.isSetVMerge() ? tcPr.getVMerge() : tcPr.addNewVMerge()).setVal(STMerge.CONTINUE);
				}
			}
			previous = added;
		}
		return result;
	}

	// ---------------------------------------------------------------- XML helpers

	/** The text of a paragraph child (or a paragraph): its runs' text, tabs as "\t", breaks as "\n". */
	static String textOf(XmlObject o) {
		StringBuilder text = new StringBuilder();
		try (XmlCursor c = o.newCursor()) {
			if (is(c, "r")) {
				runText(c, text);
				return text.toString();
			}
		}
		for (XmlObject r : o.selectPath(XPATH_NS + ".//w:r")) {
			try (XmlCursor c = r.newCursor()) {
				runText(c, text);
			}
		}
		return text.toString();
	}

	private static void runText(XmlCursor run, StringBuilder text) {
		try (XmlCursor c = run.newCursor()) {
			if (c.toFirstChild()) {
				do {
					if (is(c, "t")) {
						text.append(c.getTextValue());
					} else if (is(c, "tab") || is(c, "ptab")) {
						text.append('\t');
					} else if (is(c, "br") || is(c, "cr")) {
						text.append('\n');
					} else if (is(c, "noBreakHyphen")) {
						text.append('-');
					}
				} while (c.toNextSibling());
			}
		}
	}

	/** Writes text into an empty run: line breaks become w:br, tabs w:tab. */
	static void fill(CTR run, String text) {
		String[] lines = text.split("\r\n|\r|\n|\u000B", -1);
		for (int i = 0; i < lines.length; i++) {
			if (i > 0) {
				append(run, "br");
			}
			String[] parts = lines[i].split("\t", -1);
			for (int j = 0; j < parts.length; j++) {
				if (j > 0) {
					append(run, "tab");
				}
				if (!parts[j].isEmpty()) {
					CTText t = (CTText) append(run, "t");
					t.setStringValue(parts[j]);
					t.setSpace(SpaceAttribute.Space.PRESERVE);
				}
			}
		}
	}

	/** A copy of the properties of the first run in o (o itself if it is a run), or null. */
	static CTRPr firstRunProperties(XmlObject o) {
		List<XmlObject> runs = new ArrayList<XmlObject>();
		if (o instanceof CTR) {
			runs.add(o);
		}
		Collections.addAll(runs, o.selectPath(XPATH_NS + ".//w:r"));
		for (XmlObject r : runs) {
			if (r instanceof CTR && ((CTR) r).isSetRPr()) {
				return (CTRPr) ((CTR) r).getRPr().copy();
			}
		}
		return null;
	}

	static boolean isMarker(XmlObject o) {
		try (XmlCursor c = o.newCursor()) {
			return is(c, "bookmarkStart") || is(c, "bookmarkEnd");
		}
	}

	static boolean is(XmlCursor c, String localName) {
		QName name = c.getName();
		return name != null && W.equals(name.getNamespaceURI()) && localName.equals(name.getLocalPart());
	}

	static boolean same(XmlObject a, XmlObject b) {
		try (XmlCursor ca = a.newCursor(); XmlCursor cb = b.newCursor()) {
			return ca.isAtSamePositionAs(cb);
		}
	}

	static XmlObject parent(XmlObject o) {
		try (XmlCursor c = o.newCursor()) {
			return c.toParent() ? c.getObject() : null;
		}
	}

	static void remove(XmlObject o) {
		try (XmlCursor c = o.newCursor()) {
			c.removeXml();
		}
	}

	/** A new empty w:localName element as parent's last child. */
	static XmlObject append(XmlObject parent, String localName) {
		try (XmlCursor c = parent.newCursor()) {
			c.toEndToken();
			return begin(c, localName);
		}
	}

	/** A new empty w:localName element just before sibling. */
	static XmlObject insertBefore(XmlObject sibling, String localName) {
		try (XmlCursor c = sibling.newCursor()) {
			return begin(c, localName);
		}
	}

	/** A new empty w:localName element just after sibling. */
	static XmlObject insertAfter(XmlObject sibling, String localName) {
		try (XmlCursor c = sibling.newCursor()) {
			c.toEndToken();
			c.toNextToken();
			return begin(c, localName);
		}
	}

	private static XmlObject begin(XmlCursor c, String localName) {
		c.beginElement(new QName(W, localName, "w"));
		c.toParent();
		return c.getObject();
	}

	// ---------------------------------------------------------------- arguments

	static String text(Object value) {
		if (value == null) {
			throw new IllegalArgumentException("a text argument is missing");
		}
		return value.toString();
	}

	static int number(Object value) {
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue() ? -1 : 0;
		}
		throw new IllegalArgumentException("a number is expected, not " + value);
	}

	static boolean bool(Object value) {
		if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue();
		}
		return number(value) != 0;
	}
}
