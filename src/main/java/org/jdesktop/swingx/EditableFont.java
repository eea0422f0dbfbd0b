/*
 * Holds an editable font as separate bound properties (family, font name, size, bold, italic) and
 * builds a java.awt.Font from them on demand. The constructor groups every font of the local
 * graphics environment by family, then applies the given font through setRealFont. Each setter
 * reads the built font before and after its change and fires both its own property event and a
 * realFont event. Changing the family re-lists the font names, selects the first one and clears
 * bold and italic, so a caller setting several properties must set the family first.
 */
package org.jdesktop.swingx;

import application.AbstractBean;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joshy.util.u;

public class EditableFont extends AbstractBean {
    
    public EditableFont() {
        this(new Font("Serif",Font.PLAIN,24));
    }
    
    public EditableFont(Font font) {
        
        
        // setup the list of all families -> fonts
        Font[] fonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
        // The map must exist before setRealFont below, because setFamilyName calls getFontNames,
        // which reads it.
        familyMap = new HashMap<String, List<Font>>();
        for(Font f : fonts) {
            if(!familyMap.containsKey(f.getFamily())) {
                familyMap.put(f.getFamily(), new ArrayList<Font>());
            }
            // Each family's list keeps fonts in the order getAllFonts returns them, so
            // getFontNames and the first-name choice in setFamilyName follow that order.
            familyMap.get(f.getFamily()).add(f);
        }
        
        
        setRealFont(font);
    }
    
    
    private String fontName;
    public String getFontName() {
        return this.fontName;
    }
    public void setFontName(String fontName) {
        Font oldFont = getRealFont();
        String old = getFontName();
        this.fontName = fontName;
        
        firePropertyChange("fontName", old, getFontName());
        firePropertyChange("realFont", oldFont, getRealFont());
    }
    
    public List<String> getFontNames() {
        // list the font names for the current family
        if(!familyMap.containsKey(getFamilyName())) {
            // An unknown family, such as the empty one setRealFont uses for a null font, yields
            // null rather than an empty list.
            return null;
        }
        List<Font> fonts = familyMap.get(getFamilyName());
        List<String> strings = new ArrayList<String>();
        for(Font f : fonts) {
            strings.add(f.getFontName());
        }
        return strings;
    }
    
    public Font getRealFont() {
        // Style bits are ORed together: bold and italic give Font.BOLD | Font.ITALIC, that is 1 |
        // 2 = 3, and neither gives Font.PLAIN, 0.
        int style = 0;
        style |= (isBold()?Font.BOLD:0);
        style |= (isItalic()?Font.ITALIC:0);
        // A new Font is built on every call from the stored name, so the family takes part only
        // through the name setFamilyName chose.
        return new Font(getFontName(), style, getSize());
    }
    
    public void setRealFont(Font font) {
        Font old = getRealFont();
        if(font != null) {
            // Family goes first because setFamilyName picks the family's first font name and
            // clears bold and italic; the setters after it then restore the font's own style and
            // name.
            setFamilyName(font.getFamily());
            setSize(font.getSize());
            setItalic(font.isItalic());
            setBold(font.isBold());
            setFontName(font.getFontName());
        } else {
            // With no font, the family and name become empty and the size 12, plain; the empty
            // family matches no map key, so no font name is picked.
            setFamilyName("");
            setSize(12);
            setItalic(false);
            setBold(false);
            setFontName("");
        }
        firePropertyChange("realFont", old, getRealFont());
    }
    
    private Map<String, List<Font>> familyMap;
    private String familyName;
    public String getFamilyName() {
        return this.familyName;
    }
    public void setFamilyName(String familyName) {
        Font oldFont = getRealFont();
        u.p("set family name: " + familyName);
        String old = getFamilyName();
        this.familyName = familyName;
        
        firePropertyChange("familyName", old, getFamilyName());
        
        // Passes null as the old value, so the event carries only the new list of names.
        firePropertyChange("fontNames", null, getFontNames());
        // unknown families have no font names to pick from
        List<String> names = getFontNames();
        if(names != null && !names.isEmpty()) {
            // Keeps fontName inside the new family by taking the first font listed for it.
            setFontName(names.get(0));
        }
        // Style is cleared on every family change, even when the same family is set again.
        setBold(false);
        setItalic(false);
        firePropertyChange("realFont", oldFont, getRealFont());
    }
    
    private int size;
    public int getSize() {
        return this.size;
    }
    public void setSize(int size) {
        Font oldFont = getRealFont();
        int old = getSize();
        this.size = size;
        
        firePropertyChange("size", old, getSize());
        firePropertyChange("realFont", oldFont, getRealFont());
    }
    
    private boolean bold;
    public boolean isBold() {
        return this.bold;
    }
    public void setBold(boolean bold) {
        u.p("setting bold");
        Font oldFont = getRealFont();
        boolean old = isBold();
        this.bold = bold;
        firePropertyChange("bold", old, isBold());
        firePropertyChange("realFont", oldFont, getRealFont());
    }
    
    private boolean italic;
    public boolean isItalic() {
        return this.italic;
    }
    public void setItalic(boolean italic) {
        Font oldFont = getRealFont();
        boolean old = isItalic();
        this.italic = italic;
        firePropertyChange("italic", old, isItalic());
        firePropertyChange("realFont", oldFont, getRealFont());
    }
    
    
}
