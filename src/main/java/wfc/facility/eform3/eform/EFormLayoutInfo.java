/*
 * Holds a form's layout as plain public fields: background size and colour, then pages that each
 * carry a background image name and an array of positioned components. EFormUtil fills it from the
 * layout XML, replacing these defaults, and toString dumps the whole tree.
 */
package wfc.facility.eform3.eform;

import java.awt.Color;
import java.awt.Font;
import java.io.Serializable;

/**
 * 电子表单布局信息。通过EFormUtil的getEFormLayoutInfo方法获得。
 */ 

public class EFormLayoutInfo implements Serializable{
	/**
	 * 电子表单组件类型，一般只有3种，文本(含下拉框)、单选(含复选)框、图像
	 */ 
	public static final int TEXT = 1;
	public static final int RADIO = 2;
	public static final int IMAGE = 3;
	
	public int bgWidth = 300;
	public int bgHeight = 200;
	public Color bgColor = new Color(255, 255, 255);
	/**
	 * A fresh instance starts with one empty page.
	 */
	public Page[] page = {new Page()};
	
	/**
	 * 电子页面对象
	 */	
	public static class Page implements Serializable{
		public String bgImageFilename = null;
		/**
		 * Starts empty rather than null, so toString and loops over component work on a new Page.
		 */
		public Component[] component = new Component[0];
		
		/**
		 * Components are concatenated with no separator between their bracketed forms.
		 */
		public String toString(){
			StringBuffer sb = new StringBuffer("");
			for(int i=0; i<component.length; i++){
				sb.append(component[i].toString());
			}
			return new String(sb);
		}
	}
	
	/**
	 * 电子表单组件对象，请通过type成员中判别组件类型
	 */		
	public static class Component implements Serializable{
		/**
		 * These defaults stand until EFormUtil overwrites them; height keeps 100 when the XML
		 * omits it.
		 */
		public int type = RADIO;
		public String text = "";
		public int left = 50;
		public int top = 50;
		public int width = 100;
		public int height = 100;
		public Font font = new Font("宋体", Font.PLAIN, 12);
		public Color fontColor = new Color(100, 200, 255);
		public boolean selected = true;
		/**
		 * Set only for IMAGE components, from the element's id attribute.
		 */
		public String attachmentName = null;
		
		public String toString(){
			StringBuffer sb = new StringBuffer("");
			sb.append("[");
			sb.append(new StringBuffer("type=").append(type).toString()); sb.append(", ");
			sb.append(new StringBuffer("text=").append(text).toString()); sb.append(", ");
			sb.append(new StringBuffer("left=").append(left).toString()); sb.append(", ");
			sb.append(new StringBuffer("top=").append(top).toString()); sb.append(", ");
			sb.append(new StringBuffer("width=").append(width).toString()); sb.append(", ");
			sb.append(new StringBuffer("height=").append(height).toString()); sb.append(", ");
			sb.append(new StringBuffer("font=").append(font).toString()); sb.append(", ");
			sb.append(new StringBuffer("fontColor=").append(fontColor).toString()); sb.append(", ");
			sb.append(new StringBuffer("selected=").append(selected).toString()); sb.append(", ");
			sb.append(new StringBuffer("attachment_name=").append(attachmentName).toString());
			sb.append("]");
			return new String(sb);
		}
	}
	
	/**
	 * Prints the background fields, then every page's components, inside one pair of brackets.
	 */
	public String toString(){
		StringBuffer sb = new StringBuffer("");
		sb.append("[");
		sb.append(new StringBuffer("bgWidth=").append(bgWidth).toString());sb.append(", ");
		sb.append(new StringBuffer("bgHeight=").append(bgHeight).toString());sb.append(", ");
		sb.append(new StringBuffer("bgColor=").append(bgColor).toString());sb.append(", ");
		for(int i=0; i<page.length; i++){
			sb.append(page[i].toString());
		}
		sb.append("]");
		
		return new String(sb);		
	}
}
