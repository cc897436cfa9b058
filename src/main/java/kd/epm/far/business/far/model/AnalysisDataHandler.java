package kd.epm.far.business.far.model;

/**
 * Handed to a dataset calculation when it fetches data for an analysis report; its presence makes
 * the calculation take the dimensions the report passes members for as row and column dimensions.
 */
public interface AnalysisDataHandler {
}
