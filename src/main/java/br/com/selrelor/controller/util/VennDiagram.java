/*
 * Copies two lists and, in the constructor, splits their elements by equals into those only in A,
 * those only in B and those in both, then builds the union and the symmetric difference from
 * these. The getters return the stored lists themselves, so changes made through them alter what
 * later callers see.
 */
package br.com.selrelor.controller.util;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class VennDiagram<T> {

    // Properties

    private final LinkedList<T> A;
    private final LinkedList<T> B;

    private LinkedList<T> complementOfAInB;
    private LinkedList<T> complementOfBInA;
    private LinkedList<T> union;
    private LinkedList<T> intersection;
    private LinkedList<T> symmetricDifference;


    // Constructors

    public VennDiagram(List<T> A, List<T> B) {
        this.A = new LinkedList<>(A);
        this.B = new LinkedList<>(B);
        build();
    }

    // Getters

    public LinkedList<T> getA() {
        return A;
    }

    public LinkedList<T> getB() {
        return B;
    }

    public LinkedList<T> getComplementOfAInB() {
        return complementOfAInB;
    }

    public LinkedList<T> getComplementOfBInA() {
        return complementOfBInA;
    }

    public LinkedList<T> getUnion() {
        return union;
    }

    public LinkedList<T> getIntersection() {
        return intersection;
    }

    public LinkedList<T> getSymmetricDifference() {
        return symmetricDifference;
    }


    // Private methods

    private void build() {
        complementOfAInB = new LinkedList<>(A);
        complementOfBInA = new LinkedList<>(B);
        union = new LinkedList<>();
        intersection = new LinkedList<>();
        symmetricDifference = new LinkedList<>();

        // Each element of A that finds a match removes exactly one match from B's copy, so
        // duplicates pair one to one. For A=[1,1,2] and B=[1,3], this gives intersection [1],
        // complementOfAInB [1,2] and complementOfBInA [3].
        Iterator<T> iterator = complementOfAInB.iterator();
        while (iterator.hasNext()) {
            T item = iterator.next();
            if (complementOfBInA.contains(item)) {
                complementOfBInA.remove(item);
                intersection.add(item);
                iterator.remove();
            }
        }

        // The union is all of A followed by B's unmatched elements, so the example above gives
        // [1,1,2,3] and a symmetric difference of [1,2,3].
        union.addAll(A);
        union.addAll(complementOfBInA);

        symmetricDifference.addAll(complementOfAInB);
        symmetricDifference.addAll(complementOfBInA);
    }

}
