package com.eltelor.dts.common.subset;

/**
 * What a subset preview computes: the concepts of an expression (PREVIEW_SUBSET), or, against the
 * concepts a built subset holds, those the expression adds (PREVIEW_ADDED) or removes
 * (PREVIEW_REMOVED).
 */
public class PreviewOptions {
    public static final int PREVIEW_SUBSET = 0;
    public static final int PREVIEW_ADDED = 1;
    public static final int PREVIEW_REMOVED = 2;

    private String subsetExpression;
    private int subsetId = -1;
    private int previewType = PREVIEW_SUBSET;

    public PreviewOptions() {
    }

    public String getSubsetExpression() {
        return subsetExpression;
    }

    public void setSubsetExpression(String subsetExpression) {
        this.subsetExpression = subsetExpression;
    }

    public int getSubsetId() {
        return subsetId;
    }

    public void setSubsetId(int subsetId) {
        this.subsetId = subsetId;
    }

    public int getPreviewType() {
        return previewType;
    }

    public void setPreviewType(int previewType) {
        this.previewType = previewType;
    }
}
