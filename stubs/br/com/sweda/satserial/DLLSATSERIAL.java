/*
 * Stand-in for the Sweda SAT serial library (vendor code, served from no registry). The project
 * only passes instances of it around and calls none of its members.
 */
package br.com.sweda.satserial;

public class DLLSATSERIAL {
}
