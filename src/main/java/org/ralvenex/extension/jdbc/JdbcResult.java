/*
 * Carries a rule, an index name, two counts and an optional rule id and weighting between callers,
 * with no behaviour beyond storing and returning these values.
 */
package org.ralvenex.extension.jdbc;

/**
 * Mutable holder whose constructor and setters store values unchecked, so current may exceed
 * total, either may be negative, and rule or indexName may be null.
 */
public class JdbcResult {
    private String rule;
    private String indexName;
    private long total;
    private long current;
    private String ruleId;
    /**
     * Boxed Float rather than float, so an absent weighting is null instead of zero.
     */
    private Float weighting;

    /**
     * Leaves ruleId and weighting null, since only the six-argument constructor sets them.
     */
    public JdbcResult(String rule, String indexName, long total, long current) {
        this.rule = rule;
        this.indexName = indexName;
        this.total = total;
        this.current = current;
    }

    public JdbcResult(String rule, String indexName, long total, long current, String ruleId, Float weighting) {
        // Delegates first so the four shared fields are assigned in one place, then adds the two
        // extra fields.
        this(rule, indexName, total, current);
        this.ruleId = ruleId;
        this.weighting = weighting;
    }

    public String getRule() {
        return rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    public String getIndexName() {
        return indexName;
    }

    public void setIndexName(String indexName) {
        this.indexName = indexName;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public long getCurrent() {
        return current;
    }

    public void setCurrent(long current) {
        this.current = current;
    }

    public String getRuleId() {
        return ruleId;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

    /**
     * Returns null when the four-argument constructor was used and no setter ran since, so
     * unboxing it needs a null check.
     */
    public Float getWeighting() {
        return weighting;
    }

    public void setWeighting(Float weighting) {
        this.weighting = weighting;
    }
}
