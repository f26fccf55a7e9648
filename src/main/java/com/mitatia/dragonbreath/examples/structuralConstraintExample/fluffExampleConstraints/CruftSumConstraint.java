/*
 * Keeps a running total of the variables joined by add edges and compares it with the one variable
 * on the sum edge, reporting the rounded-up gap as its single cost. connectNode, disconnectNode
 * and update keep the variable list, the total and the sum value current, then push the new cost
 * through updateCosts. improveCosts either lets structuralRepair add or remove a chute through a
 * GraphRepairer, or moves one randomly chosen add variable by the whole gap. The error seen
 * between structural repairs is accumulated in improveCosts, then averaged and reset in
 * structuralRepair.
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
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Constraint requiring the sum of the m add variables to equal the value of the sum variable.
 */
public class CruftSumConstraint extends ConventionalConstraint{
  private final static String TYPE_NAME = new String("CruftSum");
  private final static Embedding BASE_GRAPH = new Embedding(1);
  private final static int EXTENSION_GRAPH_NUMBER=1;
  private final static Embedding EXTENSION_GRAPH[] = new Embedding[EXTENSION_GRAPH_NUMBER];
  /**
   * Gaps below this count as zero cost, so rounding noise in the double sums does not leave the
   * constraint violated.
   */
  private static final double epsilon = 0.00001;

  GraphRepairer myGraphRepairer;

  private DebugLogger dl = new DebugLogger(true);
  private List addVariables = Collections.synchronizedList(new LinkedList()); /* The m add variables */
  private Variable sumVariable=null; /* The variable for the sum */
  private double sum=0; /* The value of the sum variable */
  /**
   * Averaged with numRepairAttempts in structuralRepair to get the mean gap since the last
   * structural repair; both are then reset to zero.
   */
  private double sumErrorsSinceLastStructuralRepair = 0; /* Sum of the errors since the last structural repair */
  private double sumVariables=0; /* The sum of the add variables */
  /**
   * Kept equal to the list size under the list lock; improveCosts uses it to size and scan its
   * flag array.
   */
  private int addVariableNumber = 0;
  private long numRepairAttempts = 0;

  public Embedding getBaseGraph(){
    return BASE_GRAPH;
  }
  public String getCostName(int costID){
    if (costID==0) return new String("difference inconsistency");
    else throw new Error("Invalid cost ID");
  }
  public long getCosts(){
    // Example: a sum of 10 and an add total of 7.3 give a gap of 2.7, which is reported as cost 3.
    double diff = Math.abs(sum-sumVariables);
      if (diff<epsilon)
        costs[0]=0;
      else
        costs[0] = (long) Math.ceil(diff);
    return costs[0];
  }
  public Embedding getExtensionGraph(int graphID){
    return EXTENSION_GRAPH[graphID];
  }
  public int getExtensionGraphNumber(){
    return EXTENSION_GRAPH_NUMBER;
  }
  public int getMaximalConnectionNumber(){
    // No practical limit on connections, so any number of add variables may attach.
    return Integer.MAX_VALUE;
  }
  public int getNumberOfCosts(){
    return 1;
  }
  public String getTypeName(){
    return TYPE_NAME;
  }

  // the first parameters describes the object that got a connection added, the second the object that taken new
  public void connectNode(ConnectionReference thisOne, ConnectionReference other){
    Variable var = (Variable) thisOne.node;
    if(thisOne.edgeID == Registry.SUM_EDGE){
      sumVariable = var;
      sum = sumVariable.value();
      boolean update = false;
      synchronized(addVariables){
        // Costs are recomputed only once an add variable exists; with none, the earlier cost
        // stays.
        if(addVariables.size() >= 1){
          update = true;
        }
      }
      if(update){
        // update costs
        updateCosts();
      }
    }
    else{
      // assume the other are variables for addition
      synchronized(addVariables){
        addVariables.add(var);
        addVariableNumber++;
      }
      sumVariables += var.value();
      // Before a sum variable is attached there is nothing to compare against, so costs are left
      // alone.
      if (sumVariable!=null) updateCosts();
    }
  }
  public void create_graphs(){
    dl.switchOn(1);//alter the debugger to switch logging on/off
    BASE_GRAPH.addConnectedNode(Registry.VARIABLE,Registry.SUM_EDGE,true);
    // The extension embedding is only created here, so getExtensionGraph(0) returns null until
    // create_graphs has run.
    EXTENSION_GRAPH[0]= new Embedding(1);
    EXTENSION_GRAPH[0].addConnectedNode(Registry.VARIABLE,Registry.ADD_EDGE,true);
  }
  public void disconnectNode(ConnectionReference thisOne, ConnectionReference other){
    if(thisOne.edgeID == Registry.SUM_EDGE){
      sumVariable=null;
      sum = 0;
    }
    else{
      Variable var = (Variable) thisOne.node;
      // assume the other are variables for addition
      synchronized(addVariables){
        addVariables.remove(var);
        addVariableNumber--;
      }
      sumVariables -= var.value();
    }
    // Runs for either edge, so after the sum variable leaves, sum is 0 and the cost is the
    // absolute add total.
    updateCosts();
  }
  public void improveCosts(int costID){
    if (costID!=0) throw new Error("The cost ID  \""+costID+"\" is not supported by this constraint");
    // Positive when the add variables exceed the sum. It keeps its sign so structuralRepair can
    // tell which way to change the structure.
    double diff = sumVariables - sum;
    sumErrorsSinceLastStructuralRepair+=diff;
    ++numRepairAttempts;

    // find the set of variables that can be improved:
    boolean[] canBeImproved = new boolean[addVariableNumber+1];
    int counterImprovables = 0;
    synchronized(addVariables){
      for(int i=0; i < addVariableNumber; ++i){
        Variable v = (Variable)addVariables.get(i);
        // A variable is a candidate only if it is not constant and still has room to move toward
        // the sum: down when the total is too high, up when it is too low. When the totals are
        // equal, no variable qualifies.
        if(!v.isConstant() &&
            (
                (sumVariables > sum && v.value() > v.lowerBound)
                ||
                (sumVariables < sum && v.value() < v.upperBound)
            )
        ){
          ++counterImprovables;
          canBeImproved[i] = true;
        }
        else{
          canBeImproved[i] = false;
        }
      }
    }
    boolean stop = false;
    // a successful structural repair replaces the local repair
    if(!fluffFactoriesMissing() && (counterImprovables == 0 || gsc.random.nextDouble() < RegistryConstants.getStructRepProp())
        && structuralRepair()){
      return;
    }

    while(!stop && counterImprovables > 0){
      // Finds the selectedN-th flagged index. Example: flags [false, true, true] and selectedN 1
      // skip index 0, count down at index 1 and stop at j = 2.
      int selectedN = gsc.random.nextInt(counterImprovables);
      int j = -1; // needs to go up to 0 to select the first improvable variable
      while(true){
        ++j;
        if(canBeImproved[j]){
          if(selectedN <= 0){
            break;
          }
          --selectedN;
        }
      }
      Variable var = (Variable)addVariables.get(j);
      double value = var.value();
      if (sumVariables>sum){
        if (var.lowerBound()<value){
          // Shifts this one variable by the whole gap. Example: sum 10, total 12 and value 5 give
          // a new value of 3.
          gsc.setVariable_internal(var,value+sum-sumVariables);
          stop = true;
        }
      }
      else
      if (var.upperBound()>value){
        gsc.setVariable_internal(var,value+sum-sumVariables);
        stop = true;
      }
      // The tried variable drops out of the candidates, so the loop ends after at most
      // counterImprovables tries.
      --counterImprovables;
      canBeImproved[j] = false;
    }
  }
  public void initializeCostType(int costID){
  }
  public void update(double oldValue, ConnectionReference thisOne, ConnectionReference other){
    Variable var = (Variable) thisOne.node;
    // Adjusts the running total by the change instead of re-summing. Example: total 10, old value
    // 4 and new value 6 give 12.
    if (var==sumVariable) sum = sumVariable.value();
    else sumVariables = sumVariables-oldValue+var.value();
    updateCosts();
  }

  /**
   * Returns the first add variable with a negative value, or null; structuralRepair removes this
   * one.
   */
  protected Variable getChuteVar(){
    Iterator them = addVariables.iterator();
    while(them.hasNext()){
      Variable var = (Variable) them.next();
      if(var.value() < 0){
        return var;
      }
    }
    return null;
  }
  /**
   * Returns the first add variable with a positive value, or null.
   */
  protected Variable getFactoryVar(){
    Iterator them = addVariables.iterator();
    while(them.hasNext()){
      Variable var = (Variable) them.next();
      if(var.value() > 0){
        return var;
      }
    }
    return null;
  }
  protected boolean fluffFactoriesMissing(){
    // Example: two A, one AA, no AAA and one chute constraint against three add variables leave
    // one missing, so the result is true.
    int numberMissing =
        gsc.findConstraints(
            RegistryConstants.FLUFF_FACTORY_A_CONSTRAINT
        ).size() +
        gsc.findConstraints(
            RegistryConstants.FLUFF_FACTORY_AA_CONSTRAINT
        ).size() +
        gsc.findConstraints(
            RegistryConstants.FLUFF_FACTORY_AAA_CONSTRAINT
        ).size() +
        gsc.findConstraints(
            RegistryConstants.FLUFF_CHUTE_CONSTRAINT
        ).size() - addVariables.size();
    if(numberMissing > 0){
      return true;
    }
    return false;
  }

  protected boolean structuralRepair(){
    dl.switchOn(1);//alter the debugger to switch logging on/off
    if(myGraphRepairer == null){
      myGraphRepairer = new GraphRepairer(gsc);
    }

    double errorSinceLastRepair = 0;
    // improveCosts counts an attempt before calling here, so on that path the average is used; the
    // current gap is used only when no attempt was counted.
    if(numRepairAttempts == 0){
      errorSinceLastRepair = sumVariables - sum;
    }
    else{
      errorSinceLastRepair = sumErrorsSinceLastStructuralRepair/numRepairAttempts;
    }
    sumErrorsSinceLastStructuralRepair = 0;
    numRepairAttempts = 0;
    // The chance of going on is about the absolute mean error, capped at one. Example: a mean
    // error of 0.3 goes on about 30 percent of the time.
    if(errorSinceLastRepair == 0 || gsc.random.nextDouble() > Math.abs(errorSinceLastRepair)){
      return false;
    }
    RepairPlan plan = null;
    double x = gsc.random.nextDouble();
    // Too large an add total leads to a new chute node; too small a total removes an existing
    // negative-valued add variable.
    if(errorSinceLastRepair > 0){
      if(plan == null){
        plan = myGraphRepairer.addNode(RegistryConstants.FLUFF_CHUTE_CONSTRAINT);
        dl.print(1,"\ncruft Sum added chute.");
      }
    }
    else{
      Variable var = getChuteVar();
      if(var != null){
        plan = myGraphRepairer.removeNode(var);
        dl.print(1,"\ncruft Sum removed chute.");
      }
    }
    if(plan != null){
      plan.repair();
    }
    dl.print(1,"\nCruftSum error: "+errorSinceLastRepair);
    // Returns true even when no plan was built, such as when no negative add variable exists, so
    // improveCosts skips the local move.
    return true;
  }
  private void updateCosts(){
    double diff = Math.abs(sum-sumVariables);
    if (diff<epsilon)
      costs[0]=0;
    else
      costs[0] = (long) Math.ceil(diff);
    // Pushes the new cost to the global cost through the first cost function reference.
    costFunctionReference[0].updateGlobalCosts();
  }
}
