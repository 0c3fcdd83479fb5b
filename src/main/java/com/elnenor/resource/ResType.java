/*
 * Maps each resource kind to an int code that resource objects pass to BaseRes. GetType does the
 * reverse lookup by linear search.
 */
package com.elnenor.resource;

/**
 * 资源类型
 */
public enum ResType
{
    THEME(0x40),
    FILTER(0x80000000),
    FILTER_GROUP(0x80000001),
    AD_BOOT(0x92001),
    AD_CLICK(0x92100),
    AD_CAROUSEL(0x92111),
    AD_FULLSCREEN(0x92112),
    TEACH_LINE(0x70000000),
    TEACH_LINE_GROUP(0x70000001),
    MUSIC(0x93000),
    MUSIC_GROUP(0x93001),
    UPDATE_SWITCH(0x93001),
    RESOURCE_REDDOT(0x93002);

    private final int m_value;

    ResType(int val)
    {
        m_value = val;
    }

    /**
     * Returns null for an unknown code. Because the search stops at the first match,
     * GetType(0x93001) returns MUSIC_GROUP, which is declared before UPDATE_SWITCH.
     */
    public static ResType GetType(int value)
    {
        ResType[] types = ResType.values();
        if(types != null)
        {
            for(ResType type : types)
            {
                if(type.GetValue() == value)
                {
                    return type;
                }
            }
        }
        return null;
    }

    public int GetValue()
    {
        return m_value;
    }
}
