package com.welmerex.gaea.client.core.event;

/** The kinds a report view keeps: view type, data source and format, legend place, axis styles, label format. */
public enum ResultType {
    RT_COLUMNCHART,
    /** data source: none yet, an error, a local file or element, an http url */
    RT_USEDATAERROR, RT_ERROR, RT_USELOCALDATA, RT_USEHTTPDATA,
    /** data format */
    RT_CSV, RT_XML, RT_ELMENT,
    RT_PROPAREA_HIDDEN, RT_PROPAREA_TOP, RT_PROPAREA_BOTTOM, RT_PROPAREA_RIGHT,
    RT_XSTYLE_LABEL, RT_XSTYLE_EXCEL,
    RT_YSTYLE_NORMAL, RT_YSTYLE_ORIGINAL,
    RT_LABELFORMAT_NULL, RT_LABELFORMAT_VALUE
}
