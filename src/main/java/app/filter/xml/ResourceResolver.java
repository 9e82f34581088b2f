package app.filter.xml;

/**
 * The relationships of one part written by the shape writer; the same as an xlsx part's.
 */
public class ResourceResolver extends app.filter.xlsx.ResourceResolver {
}
