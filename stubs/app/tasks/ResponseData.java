// Stand-in for the Play services Task, as a continuation reads it.
package app.tasks;

public interface ResponseData {
    Object getResult();
}
