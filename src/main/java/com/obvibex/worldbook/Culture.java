/*
 * Holds a culture's name and the language it is based on, and renders them as a short HTML
 * fragment.
 */
package com.obvibex.worldbook;

import java.util.ArrayList;

public class Culture extends Information 
{
    private String name;
    private String language;
    
    public Culture(String name, String lang, String text)
    {
        // The superclass gets the name, the text and a new empty list; the name is also kept here,
        // together with the language.
        super(name, text, new ArrayList<>());
        setName(name);
        setLanguage(lang);
    }
    
    public void setName(String name)
    {
        this.name = name;
    }
            
    public String getName()
    {
        return this.name;
    }   
    
    public void setLanguage(String lang)
    {
        this.language = lang;
    }
            
    public String getLanguage()
    {
        return this.language;
    }
    
    @Override
    public String getInfo() 
    {
        // Builds a level-two heading with the name, followed by a list item naming the language,
        // so a null field shows as the text "null".
        String html = "<h2>" + name + "</h2>\n" + "<ul>\n" + "<ul>\n" + "<li>Language is based on " + language + "</li>\n";
        html += "</ul>";
        return html;
    }
}
