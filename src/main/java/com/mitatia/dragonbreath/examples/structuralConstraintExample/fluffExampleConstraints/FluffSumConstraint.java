/*
 * Keeps one sum variable equal to the total of any number of add variables. When they differ, it
 * either changes one add variable or changes the graph's structure. connectNode, disconnectNode
 * and update keep the running total sumVariables and the cached sum in step, and each ends in
 * updateCosts so the global cost sees the new gap. improveCosts records the signed error and may
 * hand over to structuralRepair, which adds a factory or chute constraint or removes a positive
 * add variable. Otherwise it sets one random adjustable add variable so that it closes the whole
 * gap.
 */
package com.mitatia.dragonbreath.examples.structuralConstraintExample.fluffExampleConstraints;

import com.mitatia.dragonbreath.Registry;
import com.mitatia.dragonbreath.constraintgraph.ConnectionReference;
import com.mitatia.dragonbreath.constraintgraph.ConventionalConstraint;
import com.mitatia.dragonbreath.constraintgraph.Embedding;
import com.mitatia.dragonbreath.constraintgraph.Variable;
import com.mitatia.dragonbreath.graphRepair.GraphRepairer;
import com.mitatia.dragonbreath.graphRepair.RepairPlan;
import com.mitatia.dragonbreath.utilities.DebugLogger;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class FluffSumConstraint extends ConventionalConstraint {
    private static final String TYPE_NAME = new String("FluffSum");

    /**
     * Base pattern, filled in by create_graphs: one variable attached over SUM_EDGE.
     */
    private static final Embedding BASE_GRAPH = new Embedding(1);

    private static final int EXTENSION_GRAPH_NUMBER = 1;

    /**
     * Gaps smaller than this count as zero cost, so rounding noise in double sums does not leave a
     * cost of 1.
     */
    private static final double epsilon = .00001;

    /**
     * The single extension pattern, set by create_graphs: each further variable attaches over
     * ADD_EDGE, with no limit on how many.
     */
    private static final Embedding[] EXTENSION_GRAPH = new Embedding[EXTENSION_GRAPH_NUMBER];

    GraphRepairer myGraphRepairer;

    private DebugLogger dl = new DebugLogger(true);

    /**
     * Connected add variables, locked together with addVariableNumber, which mirrors the list's
     * size.
     */
    private List addVariables = Collections.synchronizedList(new LinkedList());

    private Variable sumVariable = null;

    /**
     * Cached value of sumVariable; it is 0 while no sum variable is connected.
     */
    private double sum = 0;

    /**
     * Signed total of (sumVariables - sum) over each improveCosts call since structuralRepair last
     * reset it; a positive value means the add variables overshoot.
     */
    private double sumErrorsSinceLastStructuralRepair = 0.0;

    /**
     * Running total of the add variables' values, adjusted step by step rather than recomputed.
     */
    private double sumVariables = 0.0;

    private int addVariableNumber = 0;

    private long numRepairAttempts = 0;

    public Embedding getBaseGraph() {
        return BASE_GRAPH;
    }

    /**
     * Only cost ID 0 exists; any other ID throws an Error.
     */
    public String getCostName(int i) { 
        if(i==0)
            return new String("difference inconsistency");
  
        throw new Error("Invalid cost ID");
    }

    /**
     * Recomputes the cost without notifying the global cost. For example, sum 10 and total 12.3
     * give ceil(2.3) = 3, while a gap of 0.000001 gives 0.
     */
    public long getCosts() {        
      double localCosts = Math.abs(sum-sumVariables);
      if (localCosts<epsilon)
        costs[0] = 0;
      else
        costs[0] = (long) Math.ceil(localCosts);
      return costs[0];
    }

    public Embedding getExtensionGraph(int extensionGraphID) {
        return EXTENSION_GRAPH[extensionGraphID];
    }

    public int getExtensionGraphNumber(){ 
        return EXTENSION_GRAPH_NUMBER;
    }

    public int getMaximalConnectionNumber() {
        //Unlimited number of connections of the same type
        return Integer.MAX_VALUE;
    }

    public int getNumberOfCosts() {
        //    The number of costs of the constraint
        return 1;
    }

    public String getTypeName() {
        return TYPE_NAME;
    }

    public void connectNode(ConnectionReference edge, ConnectionReference node) {
      Variable addedVariable = (Variable) edge.node;
      // The sum edge replaces any earlier sum variable and takes on its current value.
      if(edge.edgeID == Registry.SUM_EDGE) {
        sumVariable = addedVariable;
        sum = sumVariable.value();            
        updateCosts();
      }
      else {
        //The variable we are connecting is not the sum one
        //That is, it is one of the addVariables
        synchronized(addVariables) {
          addVariables.add(addedVariable);
          addVariableNumber++;
        }
        sumVariables += addedVariable.value();
        // Costs only make sense once a sum variable exists, so an add variable connected on its
        // own does not refresh them.
        if(sumVariable != null)
          updateCosts();
      }
    }

    public void create_graphs() {
        BASE_GRAPH.addConnectedNode(Registry.VARIABLE, Registry.SUM_EDGE, true);
        EXTENSION_GRAPH[0] = new Embedding(1);
        EXTENSION_GRAPH[0].addConnectedNode(Registry.VARIABLE, Registry.ADD_EDGE,true);
    }

    public void disconnectNode(ConnectionReference rv, ConnectionReference rd) {
      // Dropping the sum variable resets sum to 0, so the cost becomes the whole add total.
      if(rv.edgeID == Registry.SUM_EDGE) {
        sumVariable = null;
        sum = 0;
      }
      else {
        Variable removedVariable = (Variable) rv.node;
        synchronized(addVariables) {
          addVariables.remove(removedVariable);
          addVariableNumber--;
        }
        // Subtracts the variable's current value, which equals what it contributed only if update
        // kept the total in step.
        sumVariables -= removedVariable.value();
      }
      updateCosts();
    }

    public void improveCosts(int costID) {
        if(costID != 0) {
            throw new Error("The cost ID  \"" + costID + "\" is not supported by this constraint");
        }
        // The error is recorded before any change, for structuralRepair's average.
        sumErrorsSinceLastStructuralRepair += sumVariables - sum;
        numRepairAttempts++;
        // A variable is improvable when it is not constant and can still move toward the sum:
        // above its lower bound when the total is too high, below its upper bound when it is too
        // low. When the total equals sum, none qualify.
        int numberOfImprovableVariables = 0;
        boolean[] improvable = new boolean[addVariableNumber+1];
        synchronized(addVariables) {
          for(int iter = 0; iter < addVariableNumber; iter++) {
            Variable nextAddVariable = (Variable) (addVariables.get(iter));
            if(nextAddVariable.isConstant())
              improvable[iter] = false;
            else if(((sumVariables>sum) && (nextAddVariable.value() > nextAddVariable.lowerBound))
                    ||((sumVariables<sum) && (nextAddVariable.value() < nextAddVariable.upperBound))) {
              numberOfImprovableVariables++;
              improvable[iter] = true;
            }
            else
              improvable[iter] = false;
          }
        }
        boolean finished = false;
        // Acts as an if. It applies only while factory and chute constraints do not outnumber the
        // add variables. Then a structural repair is tried when nothing is improvable, or
        // otherwise with probability getStructRepProp(). The method returns if that repair ran, or
        // if nothing could be adjusted anyway.
        while(!fluffFactoriesMissing() && (numberOfImprovableVariables == 0
                  || gsc.random.nextDouble() < RegistryConstants.getStructRepProp())
                  && (structuralRepair() || numberOfImprovableVariables == 0))
             return;
        while((!finished)&&(numberOfImprovableVariables>0)) {
          // Finds the k-th slot that is still true; for example, improvable [F,T,F,T] with k = 1
          // stops at i = 3.
          int nextImprovableIndex = gsc.random.nextInt(numberOfImprovableVariables);
          int i = -1;
          while(nextImprovableIndex>=0) { 
              i++;
              if (improvable[i]) 
                  nextImprovableIndex--;       
          }
          Variable var = (Variable)(addVariables.get(i));
          double value = var.value();
          if(sumVariables>sum) {
            if (var.lowerBound() < value) {
              // Shifts this one variable by the whole gap; for example, sum 10, total 13 and value
              // 5 set it to 2.
              gsc.setVariable_internal(var, value+sum-sumVariables);
              finished = true;
            }
          }
          else if (var.upperBound() > value) {
              gsc.setVariable_internal(var, value+sum-sumVariables);
              finished = true;
          }
          
          // A variable that could not move is dropped from the draw, so the loop ends within the
          // starting improvable count.
          numberOfImprovableVariables--;
          improvable[i] = false;
        }
    }

    public void initializeCostType(int type) {
        //do nothing
    }

    /**
     * Moves the running total by the change alone: a total of 12 with a variable going from 4 to 6
     * gives 14. A change to the sum variable only refreshes sum.
     */
    public void update(double oldValue, ConnectionReference rv, ConnectionReference dc) {

      Variable mv = (Variable)(rv.node);
      if(mv==sumVariable)
        sum = sumVariable.value();
      else
        sumVariables = sumVariables - oldValue + mv.value();
      
      updateCosts();
    }


    /**
     * Returns the first add variable in list order whose value is negative, or null if there is
     * none.
     */
    protected Variable getChuteVar() {
      Iterator avi = addVariables.iterator();
      Variable next;
      while(avi.hasNext()) {
        next = (Variable)avi.next();
        if (next.value()<0)
          return next;
      }
      return null;
    }
    
    /**
     * Returns the first add variable in list order whose value is positive, or null;
     * structuralRepair removes this one.
     */
    protected Variable getFactoryVar() {
      Iterator avi = addVariables.iterator();
      Variable next;
      while(avi.hasNext()) {
        next = (Variable)avi.next();
        if (next.value()>0)
          return next;
      }
      return null;
    }


    /**
     * True when the graph holds more factory and chute constraints than there are add variables;
     * improveCosts then skips structural repair.
     */
    protected boolean fluffFactoriesMissing(){
        return     gsc.findConstraints(RegistryConstants.FLUFF_FACTORY_A_CONSTRAINT).size()
                 + gsc.findConstraints(RegistryConstants.FLUFF_FACTORY_AA_CONSTRAINT).size()
                 + gsc.findConstraints(RegistryConstants.FLUFF_FACTORY_AAA_CONSTRAINT).size()
                 + gsc.findConstraints(RegistryConstants.FLUFF_CHUTE_CONSTRAINT).size()
                 > addVariables.size();
    }


    protected boolean structuralRepair() {
        dl.switchOn(1);
        if (myGraphRepairer==null)
            myGraphRepairer = new GraphRepairer(gsc);
        RepairPlan rp = null;
        double uncertainty = gsc.random.nextDouble();
        // Averages the error over the improveCosts calls since the last reset; the zero-attempt
        // branch uses the current gap instead.
        double avgSumErrorsSinceLastStructuralRepair = 0.0;
        if(numRepairAttempts == 0)
          avgSumErrorsSinceLastStructuralRepair = sumVariables - sum;
        else
          avgSumErrorsSinceLastStructuralRepair = sumErrorsSinceLastStructuralRepair / numRepairAttempts;
        // The counters reset even when no repair follows.
        sumErrorsSinceLastStructuralRepair = 0;
        numRepairAttempts = 0;
        // A repair runs with a probability of about min(1, |avg|): an average of 0.4 passes 40% of
        // draws, and any size of 1 or more always passes.
        if (avgSumErrorsSinceLastStructuralRepair==0.0
            ||(gsc.random.nextDouble()>StrictMath.abs(avgSumErrorsSinceLastStructuralRepair)))
            return false;
        else{
            // The add variables overshoot: add a chute while the cruft sum has a cost, or else
            // remove the first positive add variable.
            if (!(avgSumErrorsSinceLastStructuralRepair<0) && addVariables.size()!=0) {
                if (tooMuchCruft()) {
                    rp = myGraphRepairer.addNode(RegistryConstants.FLUFF_CHUTE_CONSTRAINT);
                    dl.print(1,"\nfluff Sum added Chute.");
                }
                else {
                    Variable toGo = getFactoryVar();
                    if (toGo!=null) {
                        rp = myGraphRepairer.removeNode(toGo);
                        dl.print(1,"\nfluff Sum removed factory.");
                    }
                }
            }
            else if (rp==null){
                double probA = .3333;
                double probAA = .3333;
                double probAAA = .333;
                // Bigger shortfalls favour AAA. For example, an average of -3 falls in the middle
                // band, so a draw below 0.15 adds A, a draw below 0.85 adds AA, and anything else
                // adds AAA.
                if (avgSumErrorsSinceLastStructuralRepair < -5){
                    probA = .05;
                    probAA = .15;
                    probAAA = .8;
                }
                else if (avgSumErrorsSinceLastStructuralRepair < -1.6){
                    probA = .15;
                    probAA = .7;
                    probAAA = .15;
                }
                else{
                    probA = .8;
                    probAA = .15;
                    probAAA = .05;
                }
                uncertainty = gsc.random.nextDouble();
                if (uncertainty < probA){
                    rp = myGraphRepairer.addNode(RegistryConstants.FLUFF_FACTORY_A_CONSTRAINT);
                    dl.print(1,"\nfluff Sum added A.");
                }
                else if (uncertainty < probA + probAA){
                    rp = myGraphRepairer.addNode(RegistryConstants.FLUFF_FACTORY_AA_CONSTRAINT);
                    dl.print(1,"\nfluff Sum added AA.");
                }
                else {
                    rp = myGraphRepairer.addNode(RegistryConstants.FLUFF_FACTORY_AAA_CONSTRAINT);
                    dl.print(1,"\nfluff Sum added AAA.");
                }
            }
            if (rp!=null){
                rp.repair();
            }
            dl.print(1,"\nFluffSum error: " + avgSumErrorsSinceLastStructuralRepair);
        }
        // Returns true once past the probability gate, even if no plan was built.
        return true;
    }
    /**
     * Reads whichever CruftSumConstraint the set yields first, since HashSet order is unspecified;
     * with none present, the answer is false.
     */
    private boolean tooMuchCruft() {
      HashSet cruftSums = gsc.findConstraints(RegistryConstants.CRUFT_SUM_CONSTRAINT);
      if (cruftSums.size()>0){
          CruftSumConstraint css = (CruftSumConstraint)(cruftSums.iterator().next());
          return css.getCosts()>0;
      }
      return false;
    }

    
    /**
     * Uses the same formula as getCosts, then pushes the new value through the first cost function
     * reference so the global total stays current.
     */
    private void updateCosts() {
      double localCosts = Math.abs(sum - sumVariables);
      if (localCosts<epsilon)
        costs[0] = 0;
      else
        costs[0] = (long) Math.ceil(localCosts);
      this.costFunctionReference[0].updateGlobalCosts();
    }

}
