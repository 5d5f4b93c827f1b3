// Stand-in for JClass ServerReport (com.klg.jclass.page), which is not served: only the members this program calls.
package com.klg.jclass.page;

/**
 * How a registered TrueType font goes into PDF output: embedded unless the embedding rules are
 * 0, and with Unicode (Identity-H) encoding when a Unicode map is included.
 */
public class TrueTypeFontProperties
{
    /** The font file; a collection (.ttc) entry carries ",index". */
    String file;
    int characterRange;
    int embeddingRules = 1;
    boolean includeUnicodeMap = true;

    public void setCharacterRange(int characterRange)
    {
        this.characterRange = characterRange;
    }

    public void setEmbeddingRules(int embeddingRules)
    {
        this.embeddingRules = embeddingRules;
    }

    public void setIncludeUnicodeMap(boolean includeUnicodeMap)
    {
        this.includeUnicodeMap = includeUnicodeMap;
    }
}
