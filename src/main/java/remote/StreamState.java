/*
 * Stream states: Open first, then Healthy once a health check runs.
 */
package remote;

public enum StreamState { Open, Healthy }
