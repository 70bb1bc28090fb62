package fre;

import java.awt.Dimension;
import java.awt.Font;
import java.io.InputStream;
import java.text.Collator;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.table.TableColumn;

/**
 * This class wraps a ResourceBundle to provide functionality
 * useful when specifying UI properties.
 * 
 */
public class ResourceBundleHelper
{
    private ResourceBundle m_res;
    private Hashtable m_fontCache;
        
    // Global singleton instance.
    private static ResourceBundleHelper s_resBundleInstance = null;

    /**
     * Returns the global singleton instance for reading default
     * resource settings.
     */
    public static ResourceBundleHelper getInstance()
    {
        // The bundle is loaded on the first call and the same helper is returned afterwards. If
        // "fre.resources" cannot be found, getBundle throws and the instance stays null.
        if(s_resBundleInstance == null)
        {
            ResourceBundle bundle = 
                    ResourceBundle.getBundle("fre.resources");
            s_resBundleInstance = new ResourceBundleHelper(bundle);
        }
        
        return s_resBundleInstance;
    }

    
    /**
     * Pass in a ResourceBundle to define the values to read.
     */
    public ResourceBundleHelper(ResourceBundle res)
    {   
        m_res = res;
        m_fontCache = new Hashtable();
    }

    
    /**
     * Gets the ResourceBundle string for the given key,
     * with surrounding whitespace removed.
     */
    public final String getString(String key)
    {
        // An absent key throws MissingResourceException. The optional-attribute readers below
        // catch it to mean "not defined".
        return m_res.getString(key).trim();
    }
    
    
    /**
     * Gets the ResourceBundle string after removing any surrounding
     * quotation marks.
     */
    public final String getQuotedString(String key)
    {
        String resStr = m_res.getString(key).trim();
        // Quotes are removed only when the trimmed value both starts and ends with one. For
        // example, '  "a b "  ' becomes 'a b ' with the inner space kept.
        if(resStr.startsWith("\"") && resStr.endsWith("\""))
            resStr = resStr.substring(1, resStr.length() - 1);
        
        return resStr;
    }
    
    
    public final int getInteger(String key)
    {
        String valueStr = m_res.getString(key).trim();
        // Leading and trailing spaces are trimmed first. Non-numeric text throws
        // NumberFormatException, which the MissingResourceException handlers in this class do not
        // catch.
        return Integer.parseInt(valueStr);
    }

    
    public final long getLong(String key)
    {
        String valueStr = m_res.getString(key).trim();
        return Long.parseLong(valueStr);
    }

    
    public final char getChar(String key)
    {
        String valueStr = m_res.getString(key).trim();
        // The value needs at least one non-space character. Only the first one is returned.
        return valueStr.charAt(0);
    }
    
    
    /**
     * Gets a new Font based upon the font definition in the
     * ResourceBundle.
     */
    public final Font getFont(String key, Font defaultFont)
    {
        String fontName = null;
        // -1 means "attribute not set", so a size or style of -1 in the bundle is treated the same
        // as an absent key.
        int fontSize = -1;
        int fontStyle = -1;
        
        try
        {
            fontName = m_res.getString(key + "Font").trim();
        }
        catch(MissingResourceException e)
        {
            // No Font attribute. 
        }

        try
        {   
            fontSize = getInteger(key + "FontSize");
        }
        catch(MissingResourceException e)
        {
            // No FontSize attribute. 
        }

        try
        {   
            fontStyle = getInteger(key + "FontStyle");
        }
        catch(MissingResourceException e)
        {
            // No FontStyle attribute. 
        }

        // With no Font, FontSize or FontStyle keys, defaultFont is returned as is. It may be null
        // only in that case, because otherwise it supplies the missing parts.
        if(fontName == null && fontSize == -1 && fontStyle == -1)
        {
            return defaultFont;
        }
        
        if(fontName == null)
            fontName = defaultFont.getName();
        if(fontSize == -1)
            fontSize = defaultFont.getSize();
        if(fontStyle == -1)
            fontStyle = defaultFont.getStyle();

        // For example, name "Dialog", size 12 and style 1 give the key "Dialog-12-1". Equal
        // definitions share one Font instance, and the cache only grows.
        String cacheKey = 
            fontName + "-" + Integer.toString(fontSize) + "-" +
                    Integer.toString(fontStyle);
        Font font = (Font)m_fontCache.get(cacheKey);
        if(font == null)
        {
            font = new Font(fontName, fontStyle, fontSize);
            m_fontCache.put(cacheKey, font);
        }
        
        return font;
    }
    
    
    /**
     * Sets the button text and, if given, the mnemonic.
     */
    public void setupButton(AbstractButton button, String baseKey)
    {
        button.setText(getString(baseKey));
        
        try
        {
            String str = getString(baseKey + "Mnemonic");
            // An empty mnemonic value leaves the button without a mnemonic.
            if(str.length() > 0)
                button.setMnemonic(str.charAt(0));
        }
        catch(MissingResourceException e)
        {
            // No Mnemonic attribute.
        }
    }
    
    
    /**
     * Sets the column width.
     */
    public void setupTableColumnWidth(TableColumn column, String baseKey)
    {
        int width = -1;
        int minWidth = -1;
        int maxWidth = -1;
        
        try
        {
            width = getInteger(baseKey + "Width");
            column.setPreferredWidth(width);
        }
        catch(MissingResourceException e)
        {
            // Not defined.
        }

        try
        {
            minWidth = getInteger(baseKey + "MinWidth");
            column.setMinWidth(minWidth);
        }
        catch(MissingResourceException e)
        {
            // Not defined.
        }

        try
        {
            maxWidth = getInteger(baseKey + "MaxWidth");
            column.setMaxWidth(maxWidth);
        }
        catch(MissingResourceException e)
        {
            // Not defined.
        }

        // The column is made non-resizable only when Width, MinWidth and MaxWidth are all defined
        // and equal, for example all 80.
        if(width != -1 && width == minWidth && minWidth == maxWidth)
        {
            column.setResizable(false);
        }
    }
    
    
    /**
     * Initializes the size on the given component based
     * upon a resource key. The size is set for the
     * minimum, maximum and preferred size.
     */
    public void setFixedSize(JComponent component, String resBaseKey)
    {
        Dimension dimen = new Dimension(
            getInteger(resBaseKey + "Width"),
            getInteger(resBaseKey + "Height"));

        component.setMaximumSize(dimen);
        component.setMinimumSize(dimen);
        component.setPreferredSize(dimen);
    }


    /**
     * Sets the size on the given component based
     * upon a resource key. Only sets size values
     * that actually have the appropriate resource key.
     */
    public void setSize(JComponent component, String resBaseKey)
    {
        // Each of the min, max and preferred sizes is applied only if both its width and height
        // keys resolve. The component keeps the Dimension it is given, so the min and max sizes
        // get copies that the later writes to dimen leave alone.
        Dimension dimen = new Dimension();
        
        try
        {
            dimen.width = getInteger(resBaseKey + "MinWidth");
            dimen.height = getInteger(resBaseKey + "MinHeight");
            component.setMinimumSize(new Dimension(dimen));
        }
        catch(MissingResourceException e)
        {
            // Not defined.
        }

        try
        {
            dimen.width = getInteger(resBaseKey + "MaxWidth");
            dimen.height = getInteger(resBaseKey + "MaxHeight");
            component.setMaximumSize(new Dimension(dimen));
        }
        catch(MissingResourceException e)
        {
            // Not defined.
        }

        try
        {
            dimen.width = getInteger(resBaseKey + "PreferredWidth");
            dimen.height = getInteger(resBaseKey + "PreferredHeight");
            component.setPreferredSize(dimen);
        }
        catch(MissingResourceException e)
        {
            // Not defined.
        }
        
    }
    
    
    /**
     * Returns an int of a Collator strength value.
     */
    public int getCollatorStrength(String key)
    {
        int collatorStrength;
        String strength = getString(key);
        // Matching ignores case. Any value other than TERTIARY or SECONDARY, including unknown
        // text, yields PRIMARY.
        if(strength.equalsIgnoreCase("TERTIARY"))
            collatorStrength = Collator.TERTIARY; // base letters, accents and case considered
        else if(strength.equalsIgnoreCase("SECONDARY"))
            collatorStrength = Collator.SECONDARY; // base letters and accents considered
        else
            collatorStrength = Collator.PRIMARY; // only base letters considered
        
        return collatorStrength;
    }
    
    
    /**
     * Opens a resource file for reading based upon a
     * class and the default locale. For instance, with the
     * default locale fr_FR, getResourceAsStream(foo.class,
     * "bar", ".xml") will search these names in order,
     * relative to the foo class:
     *  - bar_fr_FR.xml
     *  - bar_fr.xml
     *  - bar.xml
     * A null is returned if none are found.
     */
    public static InputStream getResourceAsStream(Class myclass,
                                            String prefix,
                                            String postfix)
    {
        return getResourceAsStream(myclass, prefix, postfix, null);
    }

    
    /**
     * Opens a resource file for reading based upon a
     * class and locale. The given locale is tried first
     * (language_country_variant, language_country, language),
     * then the same for the default locale, and finally
     * the name without any locale suffix.
     * A null is returned if none are found.
     * If locale is null, the default locale is used.
     */
    public static InputStream getResourceAsStream(Class myclass,
                                            String prefix,
                                            String postfix, 
                                            Locale locale)
    {
        InputStream in = null;
        
        // The given locale's pass never tries the bare name. That fallback belongs to the
        // default-locale pass, so the default locale's files win over the root file.
        if(locale != null)
        {
            in = getResourceAsStreamLocal(myclass, prefix, postfix, locale, false);
        }

        // If not found, try the default locale.
        if(in == null)
        {
            in = getResourceAsStreamLocal(myclass, prefix, postfix, 
                Locale.getDefault(), true);
        }
        
        return in;
    }

    
    /**
     * Private method called by getResourceAsStream().
     * Opens a resource file for reading based upon a
     * class and locale, searching these names in order,
     * relative to the given class:
     *  - prefix_language_country_variant + postfix
     *  - prefix_language_country + postfix
     *  - prefix_language + postfix
     *  - prefix + postfix, only if bAllowRoot is true.
     * A null is returned if none are found.
     */
    private static InputStream getResourceAsStreamLocal(Class myclass,
                                            String prefix,
                                            String postfix, 
                                            Locale locale,
                                            boolean bAllowRoot)
    {
        final String sep = "_";
        String name = prefix;

        String language = locale.getLanguage();
        String country = locale.getCountry();
        String variant = locale.getVariant();

        // Empty locale parts are left out, so no double underscore appears. For example, prefix
        // "bar", locale fr_FR and postfix ".xml" give "bar_fr_FR.xml".
        if(language.length() > 0) {
            name += sep + language;
        }
        if(country.length() > 0) {
            name += sep + country;
        }
        if(variant.length() > 0) {
            name += sep + variant;
        }
        name += postfix;
        // Class.getResourceAsStream resolves the name relative to the class's package unless it
        // starts with "/". A missing file yields null.
        InputStream in = myclass.getResourceAsStream(name);
        if(in != null)
        {
            return in;
        }

        // Strip the variant, if any.
        name = prefix;
        // When the locale has no variant, this name equals the first one, so the same file is
        // probed again.
        if(language.length() > 0) {
            name += sep + language;
        }
        if(country.length() > 0) {
            name += sep + country;
        }
        name += postfix;
        in = myclass.getResourceAsStream(name);
        if(in != null)
        {
            return in;
        }

        // Strip the country, if any.
        name = prefix;
        if(language.length() > 0) {
            name += sep + language;
        }
        name += postfix;
        in = myclass.getResourceAsStream(name);
        if(in != null)
        {
            return in;
        }

        // The bare prefix+postfix name is tried only in the pass that allows it. Otherwise null is
        // returned here.
        if(bAllowRoot)
        {
            in = myclass.getResourceAsStream(prefix + postfix);
        }
        
        return in;
    }
    
}
