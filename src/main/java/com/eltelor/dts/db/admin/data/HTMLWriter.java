/*
 * Writes an HTML report to a file in pieces: a header, tables made of heading cells and escaped
 * rows, a footer, and then close. The file is opened lazily on the first write and replaces any
 * existing file, so nothing is created if nothing is written. The class tracks no nesting, so
 * callers must pair table headers and footers and write the page header first to get well-formed
 * HTML.
 */
package com.eltelor.dts.db.admin.data;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;

public class HTMLWriter{
	private FileOutputStream out = null;
	private String filename = "";
	
	public HTMLWriter(String file){
		filename = file;
	}
	
	public void writeHTMLHeader(String title) throws Exception{
		String temp = "<html><body><h2>"+title+"</h2>";
		write(temp);
	}
	
	public void writeHTMLFooter() throws Exception{
		 write("</body></html>");
	}
	
	/**
	 * Headings are written unescaped and are not wrapped in a tr element, unlike the row cells.
	 */
	public void writeHTMLTableHeader(String[] headings) throws Exception{
		write("<table border=1>");
		for(int i=0; i<headings.length; i++){
			String temp = "<th>"+headings[i]+"</th>";
			write(temp);
		}
	}

	public void writeHTMLTableRow(String[] cells) throws Exception{
		write("<tr>");
		for(int i=0; i<cells.length; i++){
			String temp = "<td>"+escapeHTML(cells[i])+"</td>";
			write(temp);
		}
		write("</tr>");
	}

	private static String escapeHTML(String s){
		// String.valueOf turns a null cell into the text "null"; for example, "a<b" becomes
		// "a&lt;b".
		String v = String.valueOf(s);
		StringBuilder sb = new StringBuilder(v.length());
		for(int i=0; i<v.length(); i++){
			char c = v.charAt(i);
			switch(c){
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	public void writeHTMLTableFooter() throws Exception{
		write("</table>");
	}
		
	public void write(String sr) throws IOException, ParseException{
		if(out==null)
			out = new FileOutputStream(filename);
		// getBytes uses the platform default charset, so non-ASCII text is encoded accordingly.
		out.write(sr.getBytes());
	}			
	
	/**
	 * Does nothing if no write ever opened the file.
	 */
	public void close() throws IOException{
		if(out!=null){
			out.flush();
			out.close();
		}
	}
	
	public String toString(){
		return "HTMLWriter: output file ["+filename+"]";
	}
}
